// Stand-in for androidx.annotation: RequiresApi (marks code that needs the given API level).
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RequiresApi {
    int value();
}
