/*
 * Draws a floating window in the bottom-right corner that stacks one rounded row per named task,
 * each row a label above a horizontal progress bar. show adds a row for a new name and creates and
 * attaches the root window the first time one is needed. updateState changes a row's bar and text,
 * and dismiss removes a row and tears the window down once no rows remain. Rows live in
 * progressItems keyed by name, and show and dismiss are synchronized on the single instance
 * reached through Holder, so the map and the root view change together.
 */
package app.sdk.core.helper.progress;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

import app.common.core.env.context.AppContext;
import app.common.util.log.Logger;
import app.sdk.core.helper.DensityUtil;

public class ProgressOverlay {
    /**
     * Root view of the overlay window. It is null whenever no window is attached, which is how
     * show knows to create one and how dismiss marks teardown. Volatile so a new value is seen
     * across threads.
     */
    public volatile LinearLayout rootLayout;
    public WindowManager windowManager;
    //声明LayoutParams变量
    public WindowManager.LayoutParams layoutParams;
    /**
     * Holds one row per distinct name, since show skips names already present. When the map is
     * empty, dismiss releases the window.
     */
    public final ConcurrentHashMap<String, ProgressItem> progressItems = new ConcurrentHashMap<String, ProgressItem>(8);

    /**
     * One on-screen row: a vertical container with the label above the bar, plus the last progress
     * value applied to it.
     */
    public static class ProgressItem {
        public final LinearLayout container;
        public final String name;
        public TextView label;
        public ProgressBar bar;
        /**
         * Starts at 0, so a first setProgress(0) leaves the views untouched.
         */
        public short progress;

        public ProgressItem(final Context context, final String name) {
            this.name = name;

            LinearLayout container = new LinearLayout(context);

            container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The params are set first and read back so margins can be applied to a
            // LinearLayout.LayoutParams; the 5-pixel top and bottom margins space out stacked
            // rows.
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) container.getLayoutParams();// 获取已设置好的参数
            para.setMargins(0, 5, 0, 5);
            container.setLayoutParams(para);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setPadding(10, 10, 10, 10);
            int bgColor= Color.parseColor("#FFBB86FC");
            // Corner radius of 10 dp converted to pixels; with a stroke width of 0 the rounded
            // fill has no visible border.
            int radius = (int) DensityUtil.dpToPx(AppContext.getContext(), 10);
            int strokeWidth = 0;
            int strokeColor = Color.TRANSPARENT;
            GradientDrawable gd;
            try {
                gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setColor(bgColor);
                gd.setStroke(strokeWidth, strokeColor);
                gd.setCornerRadius(radius);
            } catch (Exception e) {
                // If styling throws, the row still gets a plain drawable and construction goes on.
                gd = new GradientDrawable();
            }
            container.setBackground(gd);

            final TextView label = new TextView(context);
            label.setClickable(false);
            label.setFocusable(false);
            int labelPadding = (int) DensityUtil.dpToPx(context, 5);
            label.setPadding(0, labelPadding, 0, labelPadding);
            // Long names are cut in the middle, so both ends stay readable on the single 260 dp
            // line.
            label.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            label.setLayoutParams(new FrameLayout.LayoutParams((int) DensityUtil.dpToPx(context, 260), FrameLayout.LayoutParams.WRAP_CONTENT));
            label.setLines(1);
            label.setTextSize(15);
            label.setTextColor(Color.WHITE);
            this.label = label;

            ProgressBar bar = new ProgressBar(context);
            // A ProgressBar built with the default style is indeterminate-only.
            // setIndeterminate(false) has no effect while mOnlyIndeterminate is true, so that
            // field is cleared first.
            // 通过反射使用此方法
            String fieldName = "mOnlyIndeterminate";
            Field field = null;

            // Walks up from the bar's runtime class toward Object until one class declares the
            // field. Each miss moves to the superclass, and a hit breaks out with field set.
            Class<?> objClass = bar.getClass();
            while (objClass != Object.class) {
                try {
                    field = objClass.getDeclaredField(fieldName);
                } catch (NoSuchFieldException ex) {
                    objClass = objClass.getSuperclass();
                    continue;
                }
                break;
            }

            // Reaching Object without a match aborts construction; show catches the exception, and
            // no row is added.
            if (field == null) {
                throw new IllegalArgumentException("Could not find field [" + fieldName + "] on target [" + bar + "]");
            }

            // Access is opened only when the field or its declaring class is not public.
            if (!Modifier.isPublic(field.getModifiers()) || !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
                field.setAccessible(true);
            }

            try {
                // A failed write is only logged, and construction carries on with the bar as it
                // is.
                field.set(bar, false);
            } catch (IllegalAccessException e) {
                Log.e("zbkc", "", e);
            }

            bar.setIndeterminate(false);
            //noinspection deprecation
            bar.setProgressDrawable(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
            //noinspection deprecation
            bar.setIndeterminateDrawable(context.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
            bar.setMinimumHeight(20);
            // The bar matches the label's 260 dp width and is 5 dp tall.
            bar.setLayoutParams(new FrameLayout.LayoutParams((int) DensityUtil.dpToPx(context, 260), (int) DensityUtil.dpToPx(context, 5)));
            this.bar = bar;

            container.addView(label);
            container.addView(bar);
            this.container = container;
        }

        /**
         * Only a changed value touches the views. For name "app" and progress 42 the label reads
         * "app 42%". At 100 a fixed status word is appended after the percentage.
         */
        public void setProgress(short progress) {
            if(this.progress != progress) {
                this.progress = progress;
                bar.setProgress(this.progress);
                if(this.progress == 100){
                    label.setText(String.format("%s %s%% %s",name, this.progress, "准备安装"));
                }else {
                    label.setText(String.format("%s %s%%",name, this.progress));
                }
            }
        }
    }

    /**
     * The nested holder puts off building the single overlay until first use, and class
     * initialization ensures it is built once. Its constructor reads AppContext, so the context
     * must be available by then.
     */
    public static class Holder {
        public static final ProgressOverlay instance = new ProgressOverlay();
    }

    public ProgressOverlay() {
        //赋值WindowManager和LayoutParam
        windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        //设置背景颜色透明
        layoutParams.format = PixelFormat.TRANSLUCENT;
        //设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 app overlay windows must use TYPE_APPLICATION_OVERLAY; older releases
            // use TYPE_TOAST, matching the controller's version check.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // Anchors the window to the bottom end corner and sizes it to its content.
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0;
        //设置flags
        //FLAG_NOT_FOCUSABLE 不会获得焦点,不好接收触屏事件
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }

    public synchronized void show(final String name) {
        Logger.debug("------progress--show");
        // Null or empty names are rejected, so every key in progressItems is non-empty.
        if(TextUtils.isEmpty(name)){
            Logger.debug("------progress--show name is null");
            return;
        }
        try {
            // A name already shown is left alone. For example, show("a") twice adds one row, and a
            // later show("b") adds a second row under the same root.
            if (!progressItems.containsKey(name)) {
                Logger.debug("------progress--show3 " + name);
                ProgressItem progressItem = new ProgressItem(AppContext.getContext(), name);
                progressItems.put(name, progressItem);
                Logger.debug("------progress--show1 " + name);
                // Only the first row creates and attaches the root window; later rows reuse it.
                if (rootLayout == null) {
                    Logger.debug("------progress--show2 " + name);
                    createRootView();
                }
                // Guards against a root that is still missing after createRootView.
                if (rootLayout != null) {
                    rootLayout.addView(progressItem.container);
                }
            }
        }catch (Exception e){
            // The row was not shown, so a later show of this name tries again.
            progressItems.remove(name);
            Logger.debug("------progress--show exception  "+ Log.getStackTraceString(e));
        }
    }

    /**
     * Adds the root view to the window manager once; it does nothing while a root already exists.
     * If the window manager rejects it, the exception is rethrown and no root is kept.
     */
    public final void createRootView() {
        Logger.debug("------progress--createRootView");
        Context context = AppContext.getContext();
        if (rootLayout == null) {
            Logger.debug("------progress--createRootView 111");
            rootLayout = new LinearLayout(context);
            rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            // Rows line up along the end edge inside the root's 20 dp padding.
            rootLayout.setHorizontalGravity(Gravity.END);
            rootLayout.setBackground(null);
            int padding20 = (int) DensityUtil.dpToPx(context, 20);
            rootLayout.setPadding(padding20, padding20, padding20, padding20);
            try {
                windowManager.addView(rootLayout, layoutParams);
            } catch (RuntimeException e) {
                // A rejected window keeps no root, so the next show adds a new one.
                rootLayout = null;
                throw e;
            }
        }
    }



    /**
     * Not synchronized. It looks the row up by name and ignores names without one, so updates sent
     * before show or after dismiss have no effect. Exceptions are logged and swallowed.
     */
    public void updateState(String name, short progress) {
        try {
            if (!TextUtils.isEmpty(name) && progressItems.containsKey(name)) {
                ProgressItem item = progressItems.get(name);
                if (item != null) {
                    item.setProgress(progress);
                }
            }
        }catch (Exception e){
            Logger.debug("------progress--updateState exception  "+ Log.getStackTraceString(e));
        }
    }

    public synchronized void dismiss(final String name) {
        Logger.debug("------progress--dismiss");
        if(TextUtils.isEmpty(name)){
            return;
        }
        // For a known name, the row's view is detached from the root and the map entry is dropped.
        // If detaching throws, the trace is printed and the entry is still removed.
        if (progressItems.containsKey(name)) {
            Logger.debug("------progress--dismiss2 " + name);
            ProgressItem item = progressItems.get(name);
            if (item != null) {
                Logger.debug("------progress--dismiss3 " + name);
                try {
                    rootLayout.removeView(item.container);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            progressItems.remove(name);
        } else {
            Logger.debug("------progress--dismiss4 " + name);
        }
        Logger.debug("------progress--dismiss5 " + name);
        // Every dismiss reaches this check, including one for an unknown name. With no rows left,
        // the root's children are cleared and the root is removed from the window manager.
        // rootLayout is reset in finally even when removal throws, so the next show builds a new
        // window.
        if (progressItems.size() == 0) {
            try{
                Logger.debug("------progress--release ");
                if (rootLayout != null) {
                    rootLayout.removeAllViews();
                }
                windowManager.removeView(rootLayout);
                rootLayout = null;
            }catch (Exception e){
                Logger.error("------progress--exception-"+ Log.getStackTraceString(e));
            }finally {
                rootLayout = null;
            }
        }
    }
}
