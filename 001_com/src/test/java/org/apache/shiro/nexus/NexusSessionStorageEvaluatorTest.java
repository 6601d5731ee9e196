/*
 * Checks that the evaluator stores a session only for a subject that has a principal. An unstubbed
 * Mockito mock returns null from getPrincipal, so it acts as the anonymous subject.
 */
package org.apache.shiro.nexus;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.apache.shiro.subject.Subject;
import org.junit.jupiter.api.Test;

class NexusSessionStorageEvaluatorTest {

  @Test
  void storesSessionOnlyForSubjectWithPrincipal() {
    NexusSessionStorageEvaluator evaluator = new NexusSessionStorageEvaluator();
    Subject anonymous = mock(Subject.class);
    Subject user = mock(Subject.class);
    when(user.getPrincipal()).thenReturn("admin");

    assertThat(evaluator.isSessionStorageEnabled(anonymous)).isFalse();
    assertThat(evaluator.isSessionStorageEnabled(user)).isTrue();
  }
}
