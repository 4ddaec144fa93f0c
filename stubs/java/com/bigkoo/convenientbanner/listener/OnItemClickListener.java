// Stand-in for com.bigkoo.convenientbanner.listener.OnItemClickListener (see ConvenientBanner):
// told the index, in the banner's data list, of the page that was clicked.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
