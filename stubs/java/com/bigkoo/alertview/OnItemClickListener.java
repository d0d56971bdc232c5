// Stand-in for the bigkoo AlertView library (not served by any registry): a small working
// replacement written from the project's calls. Reports the clicked item of an AlertView.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
