package org.sonatype.nexus.common.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a package or type as enabled or disabled via a named feature flag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PACKAGE, ElementType.TYPE})
public @interface FeatureFlag
{
  // Property name that turns the feature on or off. With runtime retention, the flag can be read
  // by reflection while running.
  String name();

  /*
   * @return whether enabled when the property was not set
   */
  boolean enabledByDefault() default false;
}
