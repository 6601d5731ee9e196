/*
 * Turns off session storage for anonymous subjects; for any other subject the default web
 * evaluator's decision stands.
 */
package org.apache.shiro.nexus;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.mgt.DefaultWebSessionStorageEvaluator;
import org.sonatype.nexus.security.anonymous.AnonymousHelper;

public class NexusSessionStorageEvaluator
    extends DefaultWebSessionStorageEvaluator
{

  @Override
  public boolean isSessionStorageEnabled(Subject subject) {
    return !AnonymousHelper.isAnonymous(subject) && super.isSessionStorageEnabled(subject);
  }

}
