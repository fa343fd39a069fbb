/*
 * Draws a horizontal energy bar with milestone circles, each holding a rocket icon and a label
 * underneath. setProgress stores a clamped fraction and redraws. setRewardConfig replaces the
 * milestone positions and labels parsed from a threshold:percent list. onDraw paints the rounded
 * background, the progress fill, then each milestone, highlighting milestones the progress has
 * reached.
 */
package com.norvabex.sspsdk.ssp.taskpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.norvabex.sspsdk.R;

import java.util.ArrayList;

public class QyEnergyProgressBar extends View {
    private final int fillColor;
    /**
     * These are fractions of the width paired index by index with labels; both arrays always have
     * the same length.
     */
    private float[] thresholds;
    private String[] labels;
    private final int highlightColor;

    private final float circleRadius;
    private final float textSize;

    private Paint fillPaint, progressPaint, circlePaint, textPaint;
    private Drawable rocketDrawable;
    private final RectF progressRect = new RectF();
    private float progress = 0f;

    public  QyEnergyProgressBar(Context context) {
        super(context);
        fillColor = Color.parseColor("#FFD98C");
        highlightColor = Color.parseColor("#663800");
        circleRadius = 20f;
        textSize = 24f;
        thresholds = new float[]{0.3f, 0.7f};
        labels = new String[]{"+4%", "+8%"};
        initPaints();
    }

    public QyEnergyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillColor = Color.parseColor("#FFD98C");
        highlightColor = Color.parseColor("#663800");
        circleRadius = 20f;
        textSize = 24f;
        thresholds = new float[]{0.3f, 0.7f};
        labels = new String[]{"+4%", "+8%"};
        initPaints();
    }

    public final void setProgress(int lotteryPercent) {
        // The input is a percent clamped to 0..100, so 45 becomes 0.45 and 150 becomes 1.0.
        progress = Math.max(0f, Math.min(100f, lotteryPercent)) / 100f;
        invalidate();
    }

    public final void setRewardConfig(String rewardConfig) {
        // A null or empty config keeps the current milestones, which start as the defaults from
        // the constructor.
        if (rewardConfig == null || rewardConfig.isEmpty()) {
            return;
        }

        // Example: "30:4;70:8" gives thresholds 0.3 and 0.7 with labels "+4%" and "+8%". Pairs
        // that do not have exactly two parts, or whose numbers do not parse, are skipped.
        String[] pairs = rewardConfig.split(";");
        ArrayList<Float> thresholdList = new ArrayList<>();
        ArrayList<String> labelList = new ArrayList<>();

        for (String pair : pairs) {
            String[] parts = pair.split(":");
            if (parts.length == 2) {
                try {
                    float threshold = Float.parseFloat(parts[0].trim()) / 100f;
                    String label = "+" + parts[1].trim() + "%";
                    thresholdList.add(threshold);
                    labelList.add(label);
                } catch (NumberFormatException ignored) {}
            }
        }
        // A non-empty config with no valid pair leaves zero milestones. No invalidate follows, so
        // the change shows on the next redraw.
        thresholds = new float[thresholdList.size()];
        labels = new String[labelList.size()];

        for (int i = 0; i < thresholdList.size(); i++) {
            thresholds[i] = thresholdList.get(i);
            labels[i] = labelList.get(i);
        }
    }

    private void initPaints() {
        // Software rendering is needed for the shadow layer on fillPaint to show on shapes under
        // hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShadowLayer(6f, 0f, 2f, 0x33000000);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(highlightColor);
        progressPaint.setStyle(Paint.Style.FILL);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

        // A missing drawable leaves this null, and onDraw then skips the rocket icons.
        rocketDrawable = ContextCompat.getDrawable(getContext(), R.drawable.qy_lg_rocket_2x);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is as tall as a circle's radius, so the circles (twice as tall) stick out above
        // and below it. With radius 20, the rocket is (int)(2*0.6*20) = 24 px square, which fits
        // inside a 40 px circle.
        float progressHeight = circleRadius;
        int rocketSize = (int) (2f * 0.6f * circleRadius);
        float width = getWidth();
        float centerY = getHeight() / 2f;
        float r = circleRadius;
        float barTop = centerY - (progressHeight / 2f);
        float barBottom = centerY + (progressHeight / 2f);

        // Draw background bar with rounded left corners
        progressRect.set(0f, barTop, width, barBottom);
        Path backgroundPath = new Path();
        float radius = progressHeight / 2f;
        // Radii come as x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the left end is rounded.
        float[] backgroundRadii = {
                radius, radius,
                0f, 0f,
                0f, 0f,
                radius, radius
        };
        backgroundPath.addRoundRect(progressRect, backgroundRadii, Path.Direction.CW);
        canvas.drawPath(backgroundPath, fillPaint);

        // Draw progress bar
        progressRect.set(0f, barTop, width * progress, barBottom);
        Path progressPath = new Path();
        // The corner radius is capped by the filled width so a short fill stays a valid shape. For
        // example, a 500 px bar at 0.01 is 5 px wide and gets radius 5 instead of 10.
        float progressRadius = Math.min(progress * width, radius); // Also limit radius for progress
        float[] progressRadii;
        // Below 100% the right end is rounded too; at 100% it matches the background's square
        // right end.
        if (progress != 1f) {
            // If progress is not complete, round all corners
            progressRadii = new float[]{progressRadius, progressRadius,
                    progressRadius, progressRadius,
                    progressRadius, progressRadius,
                    progressRadius, progressRadius};
        } else {
            // At 100%, round only left corners to match the background
            progressRadii = new float[]{
                    progressRadius, progressRadius,
                    0f, 0f,
                    0f, 0f,
                    progressRadius, progressRadius // Bottom-left
            };
        }
        progressPath.addRoundRect(progressRect, progressRadii, Path.Direction.CW);
        canvas.drawPath(progressPath, progressPaint);

        // Draw milestone circles
        for (int i = 0; i < thresholds.length; i++) {
            float thresholdX = width * thresholds[i];
            // A milestone counts as reached when progress equals its threshold exactly, for
            // example 0.3 at a threshold of 0.3.
            boolean reached = progress >= thresholds[i];
            circlePaint.setColor(reached ? highlightColor : fillColor);
            canvas.drawCircle(thresholdX, centerY, r, circlePaint);

            if (rocketDrawable != null) {
                // Calculate rocket position and size to fit within the circle
                int rocketLeft = (int) (thresholdX - rocketSize / 2f);
                int rocketTop = (int) (centerY - rocketSize / 2f);

                rocketDrawable.setBounds(
                        rocketLeft,
                        rocketTop,
                        rocketLeft + rocketSize,
                        rocketTop + rocketSize
                );
                rocketDrawable.draw(canvas);
            }

            // The label baseline sits 1.5 radii plus one text size below the center, which is 54
            // px with the defaults.
            float textY = centerY + r * 1.5f + textSize;
            // Unreached milestones show a fixed placeholder string instead of their reward label.
            String labelText = reached ? labels[i] : "\u60ca\u559c\u6389\u843d";
            canvas.drawText(labelText, thresholdX, textY, textPaint);
        }
    }

}
