package org.sonatype.nexus.common.app;

/**
 * Property names used for enabling/disabling features.
 */
public interface FeatureFlags
{
  /**
   * Enable golang hosted repository support
   */
  String FEATURE_GOLANG_HOSTED = "nexus.golang.hosted";

  /**
   * Enables the data store.
   */
  String DATASTORE_ENABLED = "nexus.datastore.enabled";

  /**
   * Placeholder expression for {@link #DATASTORE_ENABLED}, defaulting to false.
   */
  String DATASTORE_ENABLED_NAMED = "${" + DATASTORE_ENABLED + ":-false}";

  /**
   * Enables data store developer mode.
   */
  String DATASTORE_DEVELOPER = "nexus.datastore.developer";

  /**
   * Placeholder expression for {@link #DATASTORE_DEVELOPER}, defaulting to false.
   */
  String DATASTORE_DEVELOPER_NAMED = "${" + DATASTORE_DEVELOPER + ":-false}";

  /**
   * Enables Orient.
   */
  String ORIENT_ENABLED = "nexus.orient.enabled";
}
