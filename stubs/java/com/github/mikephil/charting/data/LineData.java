// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from this app's callers; not the library's code.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data of a LineChart: its data sets, in order.
 */
public class LineData {

    private final List<LineDataSet> mDataSets;

    public LineData(LineDataSet... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public LineData(List<LineDataSet> dataSets) {
        mDataSets = dataSets;
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /**
     * The data set at index, or null when there is none.
     */
    public LineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= mDataSets.size()) {
            return null;
        }
        return mDataSets.get(index);
    }

    /**
     * Adds the entry to the data set at dataSetIndex; an index without a data set is ignored.
     */
    public void addEntry(Entry e, int dataSetIndex) {
        LineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set != null) {
            set.addEntry(e);
        }
    }

    /**
     * Removes every entry of the data set at dataSetIndex; the set itself stays.
     */
    public void removeAllEntry(int dataSetIndex) {
        LineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set != null) {
            set.clear();
        }
    }

    /**
     * The number of entries of all data sets together.
     */
    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /**
     * Removes all data sets.
     */
    public void clearValues() {
        mDataSets.clear();
    }

    /**
     * Called after entries changed. The chart works out its ranges each time it draws, so there
     * is nothing to keep up to date here.
     */
    public void notifyDataChanged() {
    }
}
