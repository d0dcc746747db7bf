/*
 * Holds one eagerly created instance with no state, reachable only through getInstance.
 */
package com.jalbevex.coincalc;

/**
 * 소리 관련 공용 객체. 지금은 하나의 인스턴스만 제공한다.
 */
public class SoundManager {

    private static SoundManager instance = new SoundManager();

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        return instance;
    }
}
