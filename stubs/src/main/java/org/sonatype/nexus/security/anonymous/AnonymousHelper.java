/*
 * Stand-in for the repository manager's anonymous-access helper, which no public registry serves.
 * It answers the one question NexusSessionStorageEvaluator asks of it.
 */
package org.sonatype.nexus.security.anonymous;

import org.apache.shiro.subject.Subject;

public final class AnonymousHelper
{
  private AnonymousHelper() {}

  /**
   * A subject with no principal is anonymous.
   */
  public static boolean isAnonymous(final Subject subject) {
    return subject.getPrincipal() == null;
  }
}
