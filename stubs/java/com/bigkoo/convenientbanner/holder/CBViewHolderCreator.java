// Stand-in for com.bigkoo.convenientbanner.holder.CBViewHolderCreator (see ConvenientBanner):
// makes a new Holder for each page the banner shows.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {

    H createHolder();
}
