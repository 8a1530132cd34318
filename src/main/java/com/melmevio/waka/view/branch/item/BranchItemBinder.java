/*
 * Declares a single callback for filling an item view with one branch and its position in a list.
 */
package com.melmevio.waka.view.branch.item;

import com.melmevio.waka.entities.model.branch.Branch;

public interface BranchItemBinder {

    void bind(Branch branch, int position);
}
