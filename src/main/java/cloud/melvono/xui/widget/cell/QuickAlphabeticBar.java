package cloud.melvono.xui.widget.cell;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.Map;

/**
 * 通讯录右侧的字母条：按下或滑过某个字母时，列表跳到以该字母开头的第一个联系人
 */
public class QuickAlphabeticBar extends ImageButton {

    /**
     * The order sets both drawing and touch mapping. The entries must match
     * ContactAdapter.getAlpha output: "#" or one upper-case letter.
     */
    private static final String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private ListView list;
    private Map<String, Integer> alphaIndexer;
    private int height;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity ctx) {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setListView(ListView mList) {
        list = mList;
    }

    public void setAlphaIndexer(Map<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    public void setHight(int height) {
        this.height = height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A height from setHight changes only the touch mapping; drawing always uses getHeight.
        int h = height > 0 ? height : getHeight();
        // Example: h=540 and y=100 gives 100/540*27 = 5, which is "E".
        int idx = (int) (event.getY() / h * letters.length);
        if (idx >= 0 && idx < letters.length && alphaIndexer != null && list != null) {
            Integer pos = alphaIndexer.get(letters[idx]);
            if (pos != null) {
                // A letter with no contacts leaves the list where it is.
                list.setSelection(pos);
            }
        }
        // Always consumed, so move events keep arriving and sliding over the bar keeps jumping.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) letters.length;
        paint.setColor(Color.GRAY);
        paint.setTextSize(cell * 0.7f);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < letters.length; i++) {
            // Text is 0.7 of a cell high, with its baseline at 0.8 of the cell.
            canvas.drawText(letters[i], getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }
}
