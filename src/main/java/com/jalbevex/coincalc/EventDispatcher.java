/*
 * Holds one plain listener, one data listener and a data list, and notifyListener calls at most
 * one of the two listeners.
 */
package com.jalbevex.coincalc;

public class EventDispatcher {

    public interface Listener {
        void onEvent();
    }

    public interface DataListener {
        void onEvent(Util.ItemList<Object> _data);
    }

    Listener listener;
    DataListener dataListener;
    Util.ItemList<Object> data;

    public void reset() {
        listener = null;
        dataListener = null;
        data = null;
    }

    public void setListener(Listener _listener) {
        listener = _listener;
    }

    public void setDataListener(DataListener _dataListener) {
        dataListener = _dataListener;
    }

    public void setData(Util.ItemList<Object> _data) {
        data = _data;
    }

    /**
     * A set plain listener wins and the data listener is skipped; the data listener gets whatever
     * setData stored, possibly null.
     */
    public void notifyListener() {
        if (listener != null) {
            listener.onEvent();
        } else {
            if (dataListener != null) {
                dataListener.onEvent(data);
            }
        }
    }


}
