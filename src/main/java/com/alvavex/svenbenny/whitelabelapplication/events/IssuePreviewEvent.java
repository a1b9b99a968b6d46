/*
 * Preview request; IssuesFragment receives it sticky, removes it, and keeps mProduct only when
 * mOnlyThisProduct.
 */
package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

/** Sticky: the Library previews this product, alone when mOnlyThisProduct. */
public class IssuePreviewEvent {
    public ProductInfo mProduct;
    public boolean mOnlyThisProduct;
}
