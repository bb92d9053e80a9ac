// Stand-in for the sticky-header grid library's view holder base (not served by any registry):
// a holder is kept as its view's tag, so recycled views find their holder again.
package com.onecode.stickyheadergrid.viewholder;

import android.view.View;

public abstract class BaseViewHolder {

    public BaseViewHolder(View view) {
        view.setTag(this);
    }
}
