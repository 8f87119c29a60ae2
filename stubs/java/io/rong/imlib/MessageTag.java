// Stand-in for the RongCloud IM SDK's io.rong.imlib.MessageTag: names a message content type and says how the
// store treats it. flag bit ISPERSISTED: kept in the conversation; bit ISCOUNTED: adds to the unread count.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Inherited
public @interface MessageTag {

	int NONE = 0;
	int ISPERSISTED = 1;
	int ISCOUNTED = 2;

	String value();

	int flag() default ISPERSISTED | ISCOUNTED;
}
