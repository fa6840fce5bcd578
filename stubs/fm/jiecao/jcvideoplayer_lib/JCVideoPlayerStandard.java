package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the JieCao video player's JCVideoPlayerStandard: JCVideoPlayer with a cover image
 * (thumbImageView, also under the name the code uses, aj) shown until the clip plays, a title
 * (the first of the set-up objects) and a loading indicator while preparing. Tapping the cover
 * starts the clip.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {
    public ImageView thumbImageView;
    public ImageView aj;
    public TextView titleTextView;
    public ProgressBar loadingProgressBar;

    public JCVideoPlayerStandard(Context context) {
        super(context);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbImageView.setOnClickListener(this);
        addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        aj = thumbImageView;

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setPadding(16, 8, 16, 8);
        addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        loadingProgressBar = new ProgressBar(context);
        loadingProgressBar.setVisibility(View.GONE);
        addView(loadingProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        boolean changed = super.setUp(url, screen, objects);
        if (changed) {
            titleTextView.setText(objects != null && objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
        }
        return changed;
    }

    @Override
    public void onClick(View v) {
        if (v == thumbImageView) {
            if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR) {
                startVideo();
            }
            return;
        }
        super.onClick(v);
    }

    @Override
    public void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        if (thumbImageView == null) {
            return; // the base class shows its first state before this class has made its views
        }
        thumbImageView.setVisibility(state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_PREPARING
                || state == CURRENT_STATE_ERROR ? View.VISIBLE : View.INVISIBLE);
        loadingProgressBar.setVisibility(state == CURRENT_STATE_PREPARING ? View.VISIBLE : View.GONE);
    }
}
