package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldMapping {
    int value();
    /**
     * Omitting parentId yields 0, which reflection cannot tell apart from an explicit 0.
     */
    int parentId() default 0;
}
