// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from this app's callers; not the library's code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A line chart: draws each data set of its LineData as a polyline in the set's colour, scaled
 * against the x axis and the y axis the set depends on, with grid lines, axis labels, an optional
 * border, the legend under the plot and the description at its lower right.
 * <p>
 * The ranges are worked out from the data each time the chart draws. The y axes span their data
 * with 10% room above and below. The x axis spans the data, or, once setVisibleXRangeMaximum was
 * given, at most that many x units starting at the x given to moveViewToX (kept inside the data).
 * Setters that change what is shown may be called from any thread.
 */
public class LineChart extends View {

    private static final String NO_DATA_TEXT = "No chart data available.";
    /** Room above and below the data on a y axis, in percent of the data range. */
    private static final float Y_SPACE_PERCENT = 10f;

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private boolean mDrawBorders = false;
    private float mVisibleXRangeMaximum = Float.MAX_VALUE;
    private float mViewLeftX = Float.NaN;
    private float mVisibleYRangeMaxLeft = Float.MAX_VALUE;
    private float mVisibleYRangeMaxRight = Float.MAX_VALUE;

    private final float mDensity;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mContent = new RectF();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mFillPaint.setStyle(Paint.Style.FILL);
        mGridPaint.setStyle(Paint.Style.STROKE);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    /**
     * Sets the data to draw and redraws.
     */
    public void setData(LineData data) {
        mData = data;
        postInvalidate();
    }

    public LineData getData() {
        return mData;
    }

    /**
     * Called after the data changed; redraws with the new ranges.
     */
    public void notifyDataSetChanged() {
        postInvalidate();
    }

    /**
     * Whether a black frame is drawn around the plot.
     */
    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /**
     * Sets the largest x range shown at once; more data is then shown in a window of this width.
     */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
    }

    /**
     * Limits the y range shown on the given axis to at most maxYRange. A larger data range is then
     * shown from its lower end. (minYRange, the smallest range, needs no work here: the chart is
     * never zoomed in.)
     */
    public void setVisibleYRange(float minYRange, float maxYRange, YAxis.AxisDependency axis) {
        if (axis == YAxis.AxisDependency.LEFT) {
            mVisibleYRangeMaxLeft = maxYRange;
        } else {
            mVisibleYRangeMaxRight = maxYRange;
        }
        postInvalidate();
    }

    /**
     * Moves the left edge of the shown x window to xValue (kept inside the data) and redraws.
     */
    public void moveViewToX(float xValue) {
        mViewLeftX = xValue;
        postInvalidate();
    }

    /**
     * Removes all data sets of the data and redraws.
     */
    public void clearValues() {
        if (mData != null) {
            mData.clearValues();
        }
        postInvalidate();
    }

    /**
     * Drops the data: the chart shows its no-data text again.
     */
    public void clear() {
        mData = null;
        mViewLeftX = Float.NaN;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LineData data = mData;
        if (data == null) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(12 * mDensity);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        List<LineDataSet> sets = new ArrayList<>(data.getDataSets());

        // Data ranges.
        float[] xRange = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] leftRange = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] rightRange = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (LineDataSet set : sets) {
            float[] yRange = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? leftRange : rightRange;
            int count = set.getEntryCount();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                xRange[0] = Math.min(xRange[0], e.getX());
                xRange[1] = Math.max(xRange[1], e.getX());
                yRange[0] = Math.min(yRange[0], e.getY());
                yRange[1] = Math.max(yRange[1], e.getY());
            }
        }
        if (xRange[0] > xRange[1]) {
            xRange[0] = 0;
            xRange[1] = 0;
        }
        // An axis without data sets takes the range of the other one.
        if (leftRange[0] > leftRange[1]) {
            leftRange = rightRange[0] > rightRange[1] ? new float[]{0, 0} : rightRange.clone();
        }
        if (rightRange[0] > rightRange[1]) {
            rightRange = leftRange.clone();
        }

        // Axis ranges.
        float xMin = xRange[0];
        float xMax = xRange[1];
        if (xMax - xMin == 0) {
            xMax += 1;
            xMin -= 1;
        }
        if (xMax - xMin > mVisibleXRangeMaximum) {
            float left = Float.isNaN(mViewLeftX) ? xMin : mViewLeftX;
            left = Math.max(xMin, Math.min(left, xMax - mVisibleXRangeMaximum));
            xMin = left;
            xMax = left + mVisibleXRangeMaximum;
        }
        float[] left = yAxisRange(leftRange, mVisibleYRangeMaxLeft);
        float[] right = yAxisRange(rightRange, mVisibleYRangeMaxRight);

        // Labels, then the plot area that leaves room for them and the legend.
        List<Float> xLabels = axisValues(mXAxis, xMin, xMax);
        List<Float> leftLabels = axisValues(mAxisLeft, left[0], left[1]);
        List<Float> rightLabels = axisValues(mAxisRight, right[0], right[1]);
        float offset = 5 * mDensity;
        float xTextHeight = textHeight(mXAxis);
        boolean xTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                || mXAxis.getPosition() == XAxis.XAxisPosition.BOTH_SIDED;
        List<List<Integer>> legendLines = legendLines(sets, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * offset);
        float legendLineHeight = Math.max(textHeight(mLegend), 8 * mDensity) + 3 * mDensity;
        float legendHeight = mLegend.isEnabled() ? legendLines.size() * legendLineHeight + offset : 0;

        float contentLeft = getPaddingLeft() + offset;
        float contentRight = getWidth() - getPaddingRight() - offset;
        float contentTop = getPaddingTop() + offset;
        float contentBottom = getHeight() - getPaddingBottom() - offset - legendHeight;
        if (mAxisLeft.isEnabled()) {
            contentLeft += maxLabelWidth(mAxisLeft, leftLabels, left) + offset;
        }
        if (mAxisRight.isEnabled()) {
            contentRight -= maxLabelWidth(mAxisRight, rightLabels, right) + offset;
        }
        if (mXAxis.isEnabled() && xTop) {
            contentTop += xTextHeight + offset;
        }
        if (mXAxis.isEnabled() && xBottom) {
            contentBottom -= xTextHeight + offset;
        }
        if (contentRight <= contentLeft || contentBottom <= contentTop) {
            return;
        }
        mContent.set(contentLeft, contentTop, contentRight, contentBottom);

        // Grid and zero lines.
        mGridPaint.setStrokeWidth(mDensity);
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            mGridPaint.setColor(mXAxis.getGridColor());
            for (float v : xLabels) {
                float x = mapX(v, xMin, xMax);
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mGridPaint);
            }
        }
        drawYGrid(canvas, mAxisLeft, leftLabels, left);
        drawYGrid(canvas, mAxisRight, rightLabels, right);

        // Data sets, clipped to the plot.
        canvas.save();
        canvas.clipRect(mContent);
        for (LineDataSet set : sets) {
            float[] yAxis = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right;
            drawDataSet(canvas, set, xMin, xMax, yAxis);
        }
        canvas.restore();

        if (mDrawBorders) {
            mGridPaint.setColor(Color.BLACK);
            canvas.drawRect(mContent, mGridPaint);
        }

        // Axis labels.
        if (mXAxis.isEnabled()) {
            int digits = digits(xLabels);
            setTextPaint(mXAxis, Paint.Align.CENTER);
            for (float v : xLabels) {
                float x = mapX(v, xMin, xMax);
                if (xBottom) {
                    canvas.drawText(format(v, digits), x, mContent.bottom + offset + xTextHeight, mTextPaint);
                }
                if (xTop) {
                    canvas.drawText(format(v, digits), x, mContent.top - offset, mTextPaint);
                }
            }
        }
        drawYLabels(canvas, mAxisLeft, leftLabels, left, Paint.Align.RIGHT, mContent.left - offset);
        drawYLabels(canvas, mAxisRight, rightLabels, right, Paint.Align.LEFT, mContent.right + offset);

        if (mLegend.isEnabled()) {
            drawLegend(canvas, sets, legendLines, getHeight() - getPaddingBottom() - legendHeight, legendLineHeight);
        }
        if (mDescription.isEnabled()) {
            setTextPaint(mDescription, Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), mContent.right - offset, mContent.bottom - offset, mTextPaint);
        }
    }

    /**
     * The shown range of a y axis: the data with 10% room at each end (one unit each way for flat
     * data), cut to maxRange from the lower end.
     */
    private static float[] yAxisRange(float[] dataRange, float maxRange) {
        float min = dataRange[0];
        float max = dataRange[1];
        if (max - min == 0) {
            max += 1;
            min -= 1;
        }
        float range = max - min;
        min -= range / 100f * Y_SPACE_PERCENT;
        max += range / 100f * Y_SPACE_PERCENT;
        if (max - min > maxRange) {
            max = min + maxRange;
        }
        return new float[]{min, max};
    }

    /**
     * The values at which an axis has labels (and grid lines): with forced labels, labelCount
     * values spread evenly from min to max; otherwise the multiples of a round step (1, 2, 3, 5
     * times a power of ten, and at least the granularity when that is on) between min and max.
     */
    private static List<Float> axisValues(AxisBase axis, float min, float max) {
        List<Float> values = new ArrayList<>();
        int labelCount = axis.getLabelCount();
        double range = Math.abs(max - min);
        if (labelCount == 0 || range <= 0 || Double.isInfinite(range)) {
            return values;
        }
        double interval = roundToNextSignificant(range / labelCount);
        if (axis.isGranularityEnabled() && interval < axis.getGranularity()) {
            interval = axis.getGranularity();
        }
        double magnitude = roundToNextSignificant(Math.pow(10, (int) Math.log10(interval)));
        int sigDigit = (int) (interval / magnitude);
        if (sigDigit > 5 && Math.floor(10 * magnitude) != 0) {
            interval = Math.floor(10 * magnitude);
        }
        if (axis.isForceLabelsEnabled()) {
            double step = range / (labelCount - 1);
            for (int i = 0; i < labelCount; i++) {
                values.add((float) (min + i * step));
            }
        } else if (interval > 0) {
            double first = Math.ceil(min / interval) * interval;
            double last = Math.nextUp(Math.floor(max / interval) * interval);
            for (double f = first; f <= last; f += interval) {
                values.add((float) (f == 0.0 ? 0.0 : f));
            }
        }
        return values;
    }

    private static double roundToNextSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0.0) {
            return 0;
        }
        float d = (float) Math.ceil((float) Math.log10(number < 0 ? -number : number));
        int pw = 1 - (int) d;
        float magnitude = (float) Math.pow(10, pw);
        long shifted = Math.round(number * magnitude);
        return shifted / magnitude;
    }

    /**
     * Decimal places of an axis' labels: as many as the step between two labels needs.
     */
    private static int digits(List<Float> values) {
        if (values.size() < 2) {
            return 1;
        }
        double step = Math.abs(values.get(1) - values.get(0));
        if (step == 0 || step >= 1) {
            return 0;
        }
        return (int) Math.ceil(-Math.log10(step));
    }

    private static String format(float value, int digits) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    private float mapX(float x, float xMin, float xMax) {
        return mContent.left + (x - xMin) / (xMax - xMin) * mContent.width();
    }

    private float mapY(float y, float[] yAxis) {
        return mContent.bottom - (y - yAxis[0]) / (yAxis[1] - yAxis[0]) * mContent.height();
    }

    private void setTextPaint(ComponentBase component, Paint.Align align) {
        mTextPaint.setColor(component.getTextColor());
        mTextPaint.setTextSize(component.getTextSize() * mDensity);
        mTextPaint.setTextAlign(align);
    }

    private float textHeight(ComponentBase component) {
        mTextPaint.setTextSize(component.getTextSize() * mDensity);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float maxLabelWidth(YAxis axis, List<Float> values, float[] range) {
        setTextPaint(axis, Paint.Align.LEFT);
        int digits = digits(values);
        float width = Math.max(mTextPaint.measureText(format(range[0], digits)),
                mTextPaint.measureText(format(range[1], digits)));
        for (float v : values) {
            width = Math.max(width, mTextPaint.measureText(format(v, digits)));
        }
        return width;
    }

    private void drawYGrid(Canvas canvas, YAxis axis, List<Float> values, float[] range) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawGridLinesEnabled()) {
            mGridPaint.setColor(axis.getGridColor());
            for (float v : values) {
                float y = mapY(v, range);
                canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && range[0] <= 0 && range[1] >= 0) {
            mGridPaint.setColor(axis.getZeroLineColor());
            float y = mapY(0, range);
            canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, List<Float> values, float[] range, Paint.Align align, float x) {
        if (!axis.isEnabled()) {
            return;
        }
        int digits = digits(values);
        setTextPaint(axis, align);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (float v : values) {
            float y = mapY(v, range) - (fm.ascent + fm.descent) / 2;
            canvas.drawText(format(v, digits), x, y, mTextPaint);
        }
    }

    /**
     * Draws one data set: the fill (down to 0, or to the plot's edge when 0 is outside), the line,
     * then the point circles and values when they are on. Entries are taken in rising x, so only
     * those from the last one left of the window to the first one right of it are drawn.
     */
    private void drawDataSet(Canvas canvas, LineDataSet set, float xMin, float xMax, float[] yAxis) {
        int count = set.getEntryCount();
        List<float[]> points = new ArrayList<>();
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i + 1 < count && set.getEntryForIndex(i + 1).getX() < xMin) {
                continue;
            }
            points.add(new float[]{mapX(e.getX(), xMin, xMax), mapY(e.getY(), yAxis)});
            values.add(e.getY());
            if (e.getX() > xMax) {
                break;
            }
        }
        if (points.isEmpty()) {
            return;
        }
        mPath.reset();
        float[] p0 = points.get(0);
        mPath.moveTo(p0[0], p0[1]);
        for (int i = 1; i < points.size(); i++) {
            float[] prev = points.get(i - 1);
            float[] p = points.get(i);
            switch (set.getMode()) {
                case STEPPED:
                    mPath.lineTo(p[0], prev[1]);
                    mPath.lineTo(p[0], p[1]);
                    break;
                case CUBIC_BEZIER:
                case HORIZONTAL_BEZIER:
                    float midX = (prev[0] + p[0]) / 2;
                    mPath.cubicTo(midX, prev[1], midX, p[1], p[0], p[1]);
                    break;
                default:
                    mPath.lineTo(p[0], p[1]);
                    break;
            }
        }

        if (set.isDrawFilledEnabled() && points.size() > 1) {
            float fillY;
            if (yAxis[0] <= 0 && yAxis[1] >= 0) {
                fillY = mapY(0, yAxis);
            } else if (yAxis[0] > 0) {
                fillY = mContent.bottom;
            } else {
                fillY = mContent.top;
            }
            Path fill = new Path(mPath);
            fill.lineTo(points.get(points.size() - 1)[0], fillY);
            fill.lineTo(p0[0], fillY);
            fill.close();
            mFillPaint.setColor(set.getFillColor());
            mFillPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, mFillPaint);
        }

        mLinePaint.setColor(set.getColor());
        mLinePaint.setStrokeWidth(set.getLineWidth() * mDensity);
        canvas.drawPath(mPath, mLinePaint);

        if (set.isDrawCirclesEnabled()) {
            mFillPaint.setColor(set.getColor());
            for (float[] p : points) {
                canvas.drawCircle(p[0], p[1], 4 * mDensity, mFillPaint);
            }
        }
        if (set.isDrawValuesEnabled()) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextSize(9 * mDensity);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < points.size(); i++) {
                float[] p = points.get(i);
                canvas.drawText(format(values.get(i), 1), p[0], p[1] - 5 * mDensity, mTextPaint);
            }
        }
    }

    /**
     * Splits the legend entries (one per data set) into lines; with word wrap off all stay on one
     * line.
     */
    private List<List<Integer>> legendLines(List<LineDataSet> sets, float width) {
        List<List<Integer>> lines = new ArrayList<>();
        List<Integer> line = new ArrayList<>();
        float used = 0;
        setTextPaint(mLegend, Paint.Align.LEFT);
        for (int i = 0; i < sets.size(); i++) {
            float w = legendEntryWidth(sets.get(i));
            if (mLegend.isWordWrapEnabled() && !line.isEmpty() && used + w > width) {
                lines.add(line);
                line = new ArrayList<>();
                used = 0;
            }
            line.add(i);
            used += w;
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        return lines;
    }

    /**
     * Width of one legend entry: the form, the space to the text, the text and the space to the
     * next entry.
     */
    private float legendEntryWidth(LineDataSet set) {
        String label = set.getLabel() == null ? "" : set.getLabel();
        float width = mTextPaint.measureText(label) + 6 * mDensity;
        if (mLegend.getForm() != Legend.LegendForm.NONE) {
            width += 8 * mDensity + 5 * mDensity;
        }
        return width;
    }

    private void drawLegend(Canvas canvas, List<LineDataSet> sets, List<List<Integer>> lines, float top, float lineHeight) {
        setTextPaint(mLegend, Paint.Align.LEFT);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float formSize = 8 * mDensity;
        float y = top;
        for (List<Integer> line : lines) {
            float x = getPaddingLeft() + 5 * mDensity;
            float centerY = y + lineHeight / 2;
            for (int index : line) {
                LineDataSet set = sets.get(index);
                Legend.LegendForm form = mLegend.getForm();
                if (form != Legend.LegendForm.NONE) {
                    mFillPaint.setColor(set.getColor());
                    switch (form) {
                        case EMPTY:
                            break;
                        case LINE:
                            mLinePaint.setColor(set.getColor());
                            mLinePaint.setStrokeWidth(3 * mDensity);
                            canvas.drawLine(x, centerY, x + formSize, centerY, mLinePaint);
                            break;
                        case CIRCLE:
                            canvas.drawCircle(x + formSize / 2, centerY, formSize / 2, mFillPaint);
                            break;
                        default:
                            canvas.drawRect(x, centerY - formSize / 2, x + formSize, centerY + formSize / 2, mFillPaint);
                            break;
                    }
                    x += formSize + 5 * mDensity;
                }
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, centerY - (fm.ascent + fm.descent) / 2, mTextPaint);
                x += mTextPaint.measureText(label) + 6 * mDensity;
            }
            y += lineHeight;
        }
    }
}
