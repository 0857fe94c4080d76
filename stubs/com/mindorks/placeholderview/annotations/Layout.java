// Stand-in for the placeholderview library's @Layout annotation (com.mindorks:placeholderview), which no
// registry serves. It names the layout a card class is shown with; the binders carry the same id.
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    int value();
}
