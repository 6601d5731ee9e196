/*
 * Checks that the ConnectionPoolConfig builder fills in defaults only for options left unset.
 * Explicitly set values such as false, zero or null are kept. config() copies the values into a
 * commons-pool2 GenericObjectPoolConfig.
 */
package org.springframework.batch.item.redisearch.support;

import static org.assertj.core.api.Assertions.assertThat;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.jupiter.api.Test;

class ConnectionPoolConfigTest {

  @Test
  void defaultsApplyOnlyToUnsetOptions() {
    ConnectionPoolConfig unset = ConnectionPoolConfig.builder().build();
    // These expected values equal GenericObjectPoolConfig's own defaults: LIFO on, 8 total, prefix
    // "pool", and a wait of -1, which means no limit.
    assertThat(unset.isLifo()).isTrue();
    assertThat(unset.getMaxTotal()).isEqualTo(8);
    assertThat(unset.getJmxNamePrefix()).isEqualTo("pool");
    assertThat(unset.getMaxWaitMillis()).isEqualTo(-1L);

    ConnectionPoolConfig set = ConnectionPoolConfig.builder()
        .lifo(false).maxTotal(0).jmxNamePrefix(null).build();
    assertThat(set.isLifo()).isFalse();
    assertThat(set.getMaxTotal()).isZero();
    assertThat(set.getJmxNamePrefix()).isNull();
  }

  @Test
  void configCopiesValues() {
    GenericObjectPoolConfig<Object> c = ConnectionPoolConfig.builder()
        .maxTotal(20).minIdle(2).maxIdle(5).maxWaitMillis(1500L)
        .testOnBorrow(true).jmxNamePrefix("redis").build().config();
    assertThat(c.getMaxTotal()).isEqualTo(20);
    assertThat(c.getMinIdle()).isEqualTo(2);
    assertThat(c.getMaxIdle()).isEqualTo(5);
    assertThat(c.getMaxWaitMillis()).isEqualTo(1500L);
    assertThat(c.getTestOnBorrow()).isTrue();
    assertThat(c.getJmxNamePrefix()).isEqualTo("redis");
    // lifo was never set in this builder, so config() carries through the default of true.
    assertThat(c.getLifo()).isTrue();
  }
}
