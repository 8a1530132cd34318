/*
 * Lets callers fill any newsletter row style through one method.
 */
package com.melmevio.waka.view.newsletter;

import com.melmevio.waka.entities.model.newsletter.Newsletter;

public interface NewsletterView {
    void setNewsletter(Newsletter newsletter);
}
