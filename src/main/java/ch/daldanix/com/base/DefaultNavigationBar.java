/*
 * Builds a title bar from R.layout.title_bar and inserts it above an activity's existing content.
 * The Builder inflates the bar in its constructor, and each setter changes one child view and
 * returns the builder for chaining. builder() then rewires the content frame and returns a
 * DefaultNavigationBar that keeps only the bar view. The page content must already be set when
 * builder() runs, because it moves child 0 of android.R.id.content.
 */
package ch.daldanix.com.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.daldanix.com.R;

/**
 * 默认的标题栏: 放在页面内容的上方, 左边的返回图标关闭页面
 */
public class DefaultNavigationBar {

    /**
     * The inflated bar; findViewById searches only inside it, not the page below.
     */
    private final View mView;

    private DefaultNavigationBar(View view) {
        mView = view;
    }

    public View findViewById(int id) {
        return mView.findViewById(id);
    }

    public static class Builder {

        private final Activity mActivity;
        private final View mView;

        public Builder(Activity activity) {
            mActivity = activity;
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Inflating with the content frame as parent but attachToRoot false lets the bar's
            // root layout params be resolved, while attaching it is left to builder().
            mView = LayoutInflater.from(activity).inflate(R.layout.title_bar, content, false);
            mView.findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        }

        public Builder setTitle(String title) {
            ((TextView) mView.findViewById(R.id.title_center)).setText(title);
            return this;
        }

        public Builder setRightText(String text) {
            TextView rightText = mView.findViewById(R.id.right_text);
            rightText.setText(text);
            rightText.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setRightIcon(int resId) {
            ImageView rightIcon = mView.findViewById(R.id.right_icon);
            rightIcon.setImageResource(resId);
            rightIcon.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setRightListener(View.OnClickListener listener) {
            // The same listener goes on both the text and the icon, so it fires whichever of the
            // two is visible.
            mView.findViewById(R.id.right_text).setOnClickListener(listener);
            mView.findViewById(R.id.right_icon).setOnClickListener(listener);
            return this;
        }

        public Builder setRightDeleteListener(View.OnClickListener listener) {
            View delete = mView.findViewById(R.id.right_text_delete);
            delete.setOnClickListener(listener);
            delete.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder hideLeftIcon() {
            mView.findViewById(R.id.title_left).setVisibility(View.GONE);
            return this;
        }

        /**
         * 把标题栏和页面原来的内容一起放进一个竖直的布局
         */
        public DefaultNavigationBar builder() {
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            // With no content set, getChildAt(0) is null and adding it below throws; call
            // builder() only once, since a second call would add a bar view that already has a
            // parent.
            View page = content.getChildAt(0);
            LinearLayout root = new LinearLayout(mActivity);
            root.setOrientation(LinearLayout.VERTICAL);
            content.removeView(page);
            root.addView(mView);
            // Height 0 with weight 1 makes the page take all the space left under the bar.
            root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            content.addView(root);
            return new DefaultNavigationBar(mView);
        }
    }
}
