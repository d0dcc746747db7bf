/*
 * A drawing and touch model for cells on a surface. Each PriceCell is a bitmap strip of
 * equal-width frames plus optional text lines, placed at screen coordinates and linked into a
 * parent and child tree. The owner passes two shared lists through setParentLists: a draw list it
 * paints and prunes by isRemoved, and a touch list that cells join once they are touchable.
 * Children inherit these lists when added. makeClickable builds pressAction, which shows frame 1
 * and starts a shrink animation, and releaseAction, which runs keyAction; nothing in this file
 * executes them.
 */
package com.jalbevex.coincalc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 서피스 뷰에 그리는 칸(그림, 글 줄, 터치)들.
 */
public class CalcLayout {

    // 눌림 애니메이션의 프레임 수
    static final int PRESS_STEPS = 6;

    /**
     * A picture on the surface: its frames lie side by side in one bitmap and state.mode picks
     * the one drawn. x and y are screen coordinates; width is the whole strip (all frames) as
     * given to the constructor, so one frame is width / frames wide.
     */
    public static class PriceCell {
        /**
         * The top-left corner in screen pixels; draw, contains and the attach methods all measure
         * from here.
         */
        public int x, y;
        public int width, height, frames;
        public CellState state;
        /**
         * Set by makeClickable to the same CellState object as state, so the frame the press
         * listener selects is the one draw shows.
         */
        public CellState effect;
        /**
         * Its lines are what layoutText measures and draw paints. When values is null, no text is
         * drawn.
         */
        public Util.StoredValues values;
        /**
         * The distance from x and y to the first text baseline, set by layoutText. It stays 0
         * until layoutText runs, which puts the first baseline on y itself.
         */
        public float offsetX, offsetY;
        /**
         * Within a tree, each level's layer is one less than its parent's and its itemOrder one
         * more. otherOrder is the layer held at a minimum of 0.
         */
        public int itemOrder, otherOrder, layer;
        public boolean animating;
        public Util.ActionItem keyAction, pressAction, releaseAction;
        public PriceCell parent;

        Bitmap bitmap;
        Paint paint;
        /**
         * A percentage of screen width. On a 1080-px-wide screen, 3 gives 32.4 px text.
         */
        float textScale = 3;
        int textColor = Color.BLACK;
        boolean textInside = true;
        boolean removed, touchable, inTouchList;
        /**
         * Counts updateAnimation calls since the last press. drawAnimating stops scaling once it
         * reaches PRESS_STEPS.
         */
        int animStep;
        Util.ActionListener listener;
        Util.ItemList<PriceCell> drawList, touchList;
        /**
         * Owned by this cell: release tears down every child in it.
         */
        Util.ItemList<PriceCell> children = new Util.ItemList<PriceCell>();

        public PriceCell(int _resId, int _width, int _height) {
            this(_resId, _width, _height, 1, 0, null);
        }

        // _mode: 처음 보일 프레임, _parent: null 이면 나중에 addChild 로 붙인다
        public PriceCell(int _resId, int _width, int _height, int _frames, int _mode, PriceCell _parent) {
            try {
                // Clamping to at least 1 keeps frame widths and the frames divisor from being zero
                // or negative. For example, a width of 0 becomes 1.
                width = Math.max(1, _width);
                height = Math.max(1, _height);
                frames = Math.max(1, _frames);
                state = new CellState();
                // setMode ignores modes outside 0 to frames-1, so a bad _mode leaves frame 0
                // showing.
                state.setMode(_mode);
                paint = new Paint();
                paint.setAntiAlias(true);
                // Must follow the creation of paint, which it configures using AppState's screen
                // width.
                setTextStyle(textScale, textColor);
                // When decoding yields null, bitmap stays null and draw paints only the text.
                Bitmap src = BitmapFactory.decodeResource(AppState.getInstance().resources, _resId);
                if (src != null) {
                    // Scaled to the whole strip, so each frame gets width/frames pixels in the
                    // bitmap.
                    bitmap = Bitmap.createScaledBitmap(src, width, height, true);
                }
                // A child added here takes this parent's lists as they are at this moment.
                if (_parent != null) {
                    _parent.addChild(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 그리기 목록과 터치 목록
        public void setParentLists(Util.ItemList<PriceCell> _drawList, Util.ItemList<PriceCell> _touchList) {
            try {
                drawList = _drawList;
                touchList = _touchList;
                // A cell made touchable before it had lists is registered as soon as the lists
                // arrive.
                if (touchable) {
                    joinTouchList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 자식으로 붙인다: 목록을 물려주고, 부모보다 위에 그려지고 먼저 터치된다.
        // 그리기 목록에 넣는 일은 부르는 쪽이 한다.
        public void addChild(PriceCell _child) {
            try {
                if (_child == null) {
                    return;
                }
                _child.parent = this;
                // For example, a parent with layer 0 and itemOrder 2 gives its child layer -1,
                // itemOrder 3 and otherOrder 0.
                _child.layer = layer - 1;
                _child.itemOrder = itemOrder + 1;
                _child.otherOrder = Math.max(0, _child.layer);
                children.add(_child);
                // The lists are copied only at this moment. A later setParentLists on the parent
                // does not reach children it already has.
                _child.setParentLists(drawList, touchList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public PriceCell createCell(int _resId, int _width, int _height) {
            return createCell(_resId, _width, _height, 1);
        }

        // 자식 칸을 만들어 그리기 목록 끝에 넣는다
        public PriceCell createCell(int _resId, int _width, int _height, int _frames) {
            try {
                // Made with no parent, then adopted through addChild, so layer, order and lists
                // are set before it enters the draw list.
                PriceCell cell = new PriceCell(_resId, _width, _height, _frames, 0, null);
                addChild(cell);
                // Appended at the end, so the new cell is painted after every cell already in the
                // list.
                if (drawList != null) {
                    drawList.add(cell);
                }
                return cell;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void setPosition(int _x, int _y) {
            x = _x;
            y = _y;
        }

        public void offset(int _dx, int _dy) {
            x += _dx;
            y += _dy;
        }

        // 한 프레임의 폭
        public int getFrameWidth() {
            // Integer division: a strip 100 px wide with 3 frames gives 33.
            return width / frames;
        }

        // 오른쪽 끝 좌표
        public int getWidth() {
            // Returns the right edge, not a width: with x 10 and a frame width of 30 it returns
            // 40.
            return x + getFrameWidth();
        }

        public int getHeight() {
            return height;
        }

        // 만들 때 받은 크기 (모든 프레임을 합한 폭)
        public int getCellWidth() {
            return width;
        }

        public int getCellHeight() {
            return height;
        }

        // _other 를 오른쪽에 붙인다
        public void attach(PriceCell _other) {
            try {
                // The other cell starts at this cell's right edge, on the same top line.
                _other.setPosition(getWidth(), y);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void attachAt(PriceCell _other) {
            attach(_other);
        }

        // _other 를 아래에 _gap 만큼 띄워 붙인다
        public void attachAt(PriceCell _other, int _gap) {
            try {
                // state.getHeight gives the bottom edge. For example, with y 50, height 40 and a
                // gap of 10, the other cell is placed at y 100.
                _other.setPosition(x, state.getHeight() + _gap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void attachBelow(PriceCell _other) {
            attachAt(_other, 0);
        }

        // _size: 화면 폭의 퍼센트
        public void setTextStyle(float _size, int _color) {
            try {
                textScale = _size;
                textColor = _color;
                paint.setColor(_color);
                // For example, a size of 3 on a 720-px-wide screen gives 21.6 px text.
                paint.setTextSize(_size * AppState.getInstance().screenWidth / 100.0F);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Lines that fit in one frame (and every key's lines) are centred on the picture;
         * lines wider than the picture start just right of it, from its top.
         */
        public void layoutText() {
            try {
                float size = paint.getTextSize();
                // draw uses the same 1.15 factor, so the layout and the painted lines agree.
                float lineHeight = size * 1.15F;
                int count = 0;
                float widest = 0;
                String[] lines = values != null ? values.lines : null;
                if (lines != null) {
                    for (int i = 0; i < lines.length; i++) {
                        if (lines[i] != null) {
                            // count becomes the last non-null index plus one, so null entries
                            // between lines still take up a line's height.
                            count = i + 1;
                            widest = Math.max(widest, paint.measureText(lines[i]));
                        }
                    }
                }
                // Cells with more than one frame always keep their text inside, even when it is
                // wider than a frame.
                textInside = frames > 1 || widest <= getFrameWidth();
                if (textInside) {
                    offsetX = getFrameWidth() / 2.0F;
                    // For example, with a height of 120, text size 20 and two lines, lineHeight is
                    // 23 and offsetY is (120 - 46) / 2 + 20 = 57, so the baselines fall at y+57
                    // and y+80.
                    offsetY = (height - count * lineHeight) / 2.0F + size;
                } else {
                    // Outside text starts half a text size right of the frame, with its first
                    // baseline one text size below the top.
                    offsetX = getFrameWidth() + size / 2.0F;
                    offsetY = size;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 떼는 순간 _listener 를 부른다
        public void setListener(Util.ActionListener _listener) {
            try {
                listener = _listener;
                // Replaces any releaseAction set earlier. A later makeClickable replaces this one
                // in turn, so whichever of the two runs last decides what release does.
                releaseAction = new Util.ActionItem();
                releaseAction.listener = _listener;
                touchable = true;
                joinTouchList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 키: 누르면 눌린 프레임, 떼면 keyAction
        public void makeClickable() {
            try {
                effect = state;
                pressAction = new Util.ActionItem();
                pressAction.listener = new Util.ActionListener() {
                    @Override
                    public void onTouchEvent(Util.ItemList<Object> items) {
                        try {
                            // On a single-frame cell setMode rejects frame 1, so only strips of
                            // two or more frames show a pressed picture.
                            effect.setFrame(1);
                            // Without the global flag the frame still changes, but no shrink
                            // animation starts.
                            if (Util.animationsEnabled) {
                                animStep = 0;
                                animating = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                releaseAction = new Util.ActionItem();
                releaseAction.listener = new Util.ActionListener() {
                    @Override
                    public void onTouchEvent(Util.ItemList<Object> items) {
                        // keyAction is read when the release happens, so it can be set after
                        // makeClickable.
                        if (keyAction != null) {
                            keyAction.execute();
                        }
                    }
                };
                touchable = true;
                joinTouchList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void joinTouchList() {
            // inTouchList stops duplicate entries, and a removed cell never joins again.
            if (touchList != null && !inTouchList && !removed) {
                touchList.add(this);
                inTouchList = true;
            }
        }

        public boolean contains(int _x, int _y) {
            // The hit area is a half-open box one frame wide. For example, with x 10 and a frame
            // width of 30, x values 10 to 39 hit.
            return !removed && _x >= x && _x < x + getFrameWidth() && _y >= y && _y < y + height;
        }

        // 자식까지 치운다. 그리기 목록에서는 그리는 쪽이 isRemoved 를 보고 뺀다.
        public void release() {
            try {
                removed = true;
                if (touchList != null && inTouchList) {
                    touchList.remove(this);
                    inTouchList = false;
                }
                // Children are released recursively, each also leaving the touch list, before the
                // child list is cleared.
                Util.ListCursor cursor = new Util.ListCursor();
                PriceCell child;
                while ((child = children.next(cursor)) != null) {
                    child.release();
                }
                children.clear();
                // draw returns early for removed cells, so dropping the bitmap and actions only
                // releases the references.
                bitmap = null;
                listener = null;
                keyAction = null;
                pressAction = null;
                releaseAction = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public boolean isRemoved() {
            return removed;
        }

        public void draw(Canvas _canvas) {
            try {
                if (removed || _canvas == null) {
                    return;
                }
                Bitmap bmp = bitmap;
                int frameWidth = getFrameWidth();
                if (bmp != null) {
                    // The source frame width comes from the bitmap itself. For example, with bw
                    // 40, mode 2 copies pixels 80 to 120.
                    int bw = bmp.getWidth() / frames;
                    int mode = state.mode;
                    Rect src = new Rect(mode * bw, 0, (mode + 1) * bw, bmp.getHeight());
                    Rect dst = new Rect(x, y, x + frameWidth, y + height);
                    _canvas.drawBitmap(bmp, src, dst, null);
                }
                String[] lines = values != null ? values.lines : null;
                if (lines != null) {
                    // The alignment is chosen per draw from textInside: centred on offsetX inside
                    // the cell, or left-aligned to its right when outside.
                    float lineHeight = paint.getTextSize() * 1.15F;
                    paint.setTextAlign(textInside ? Paint.Align.CENTER : Paint.Align.LEFT);
                    for (int i = 0; i < lines.length; i++) {
                        // The index counts null entries too, so each line keeps its position even
                        // when earlier lines are missing.
                        float baseline = y + offsetY + i * lineHeight;
                        // 안에 쓰는 줄은 칸 아래로 넘치면 그리지 않는다
                        if (textInside && baseline > y + height) {
                            break;
                        }
                        if (lines[i] != null) {
                            _canvas.drawText(lines[i], x + offsetX, baseline, paint);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void updateAnimation() {
            animStep++;
        }

        public void updateState() {
            // Ends the animation once PRESS_STEPS updates have passed since the press.
            if (animStep >= PRESS_STEPS) {
                animating = false;
            }
        }

        // 눌린 키가 작아졌다가 제 크기로 돌아온다
        public void drawAnimating(Canvas _canvas) {
            try {
                // For example, step 0 gives 0.9, step 3 gives 0.95, and step 6 or more gives 1.0.
                // The scaling is about the frame's centre.
                float scale = 0.9F + 0.1F * Math.min(animStep, PRESS_STEPS) / PRESS_STEPS;
                // save and restore keep the scaling from spreading to cells drawn afterwards.
                _canvas.save();
                _canvas.scale(scale, scale, x + getFrameWidth() / 2.0F, y + height / 2.0F);
                draw(_canvas);
                _canvas.restore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 보일 프레임(mode)과 칸의 아래 끝
        public class CellState {
            /**
             * The index of the frame drawn. setMode keeps it between 0 and frames-1, reading
             * frames from the enclosing cell at call time.
             */
            public int mode;

            public void setMode(int _mode) {
                if (_mode >= 0 && _mode < frames) {
                    mode = _mode;
                }
            }

            public void setFrame(int _frame) {
                setMode(_frame);
            }

            /**
             * The bottom edge, y plus height, which attachAt uses to place a cell below.
             */
            public int getHeight() {
                return y + height;
            }
        }
    }
}
