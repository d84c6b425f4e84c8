// Stand-in for com.bigkoo.pickerview.listener.OnItemSelectedListener (an outside library that no registry
// serves). Only what the app calls: told the index of the item a WheelView now shows.
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
