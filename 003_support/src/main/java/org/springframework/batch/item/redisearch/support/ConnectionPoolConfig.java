/*
 * Holds the settings of an Apache Commons Pool object pool as a mutable bean and converts them
 * into a GenericObjectPoolConfig on demand. Instances come either from the package-private
 * all-arguments constructor, which stores exactly what it is given, or from the nested builder,
 * which substitutes the private default* values for any setting the caller never set. config()
 * then copies all twenty fields into a fresh library config object. equals, hashCode and toString
 * cover the same twenty fields, so two instances built from the same settings compare equal.
 */
package org.springframework.batch.item.redisearch.support;

import lombok.Data;
import org.apache.commons.pool2.impl.BaseObjectPoolConfig;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

@Data
public class ConnectionPoolConfig {

    private boolean lifo;
    private boolean fairness;
    /**
     * Copied unchanged into the pool config; the builder default of -1 is negative, which the pool
     * treats as waiting without a time limit when blockWhenExhausted is true.
     */
    private long maxWaitMillis;
    private long minEvictableIdleTimeMillis;
    private long evictorShutdownTimeoutMillis;
    /**
     * Builder default is -1, the same sentinel the library itself uses for an unset soft idle
     * limit; any value here is passed through to the pool without a range check.
     */
    private long softMinEvictableIdleTimeMillis;
    private int numTestsPerEvictionRun;
    private String evictionPolicyClassName;
    private boolean testOnCreate;
    private boolean testOnBorrow;
    private boolean testOnReturn;
    private boolean testWhileIdle;
    /**
     * Builder default is -1; a non-positive interval means the pool never schedules its
     * idle-object evictor, so the evictor-related settings above have no effect until this is made
     * positive.
     */
    private long timeBetweenEvictionRunsMillis;
    private boolean blockWhenExhausted;
    private boolean jmxEnabled;
    private String jmxNamePrefix;
    private String jmxNameBase;
    /**
     * No check ties maxTotal, minIdle and maxIdle together here; for example, minIdle 10 with
     * maxIdle 8 is stored and forwarded exactly as given.
     */
    private int maxTotal;
    private int minIdle;
    private int maxIdle;

    /**
     * Builds a new GenericObjectPoolConfig on each call and copies every field into it through its
     * setter, so later changes to this bean never reach a config returned earlier. The type
     * parameter only fixes the pooled object type for the caller; nothing here depends on it. The
     * setters run in a fixed order, but each writes one independent property, so the order carries
     * no meaning.
     */
    public <T> GenericObjectPoolConfig<T> config() {
        GenericObjectPoolConfig<T> config = new GenericObjectPoolConfig<>();
        config.setMaxTotal(maxTotal);
        config.setMinIdle(minIdle);
        config.setMaxIdle(maxIdle);
        config.setBlockWhenExhausted(blockWhenExhausted);
        config.setEvictorShutdownTimeoutMillis(evictorShutdownTimeoutMillis);
        config.setEvictionPolicyClassName(evictionPolicyClassName);
        config.setFairness(fairness);
        config.setJmxEnabled(jmxEnabled);
        config.setJmxNameBase(jmxNameBase);
        config.setJmxNamePrefix(jmxNamePrefix);
        config.setLifo(lifo);
        config.setMaxWaitMillis(maxWaitMillis);
        config.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
        config.setNumTestsPerEvictionRun(numTestsPerEvictionRun);
        config.setSoftMinEvictableIdleTimeMillis(softMinEvictableIdleTimeMillis);
        config.setTestOnBorrow(testOnBorrow);
        config.setTestOnCreate(testOnCreate);
        config.setTestOnReturn(testOnReturn);
        config.setTestWhileIdle(testWhileIdle);
        config.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
        return config;
    }

    /**
     * The default* methods are read only by ConnectionPoolConfigBuilder.build, and only for
     * settings the caller never set; the all-arguments constructor applies none of them.
     */
    private static boolean defaultLifo() {
        return true;
    }

    private static boolean defaultFairness() {
        return false;
    }

    /**
     * -1 means "no limit" for the borrow wait rather than a real duration.
     */
    private static long defaultMaxWaitMillis() {
        return -1L;
    }

    /**
     * 1000 * 60 * 30 = 1,800,000 milliseconds, so an idle object becomes eligible for eviction
     * after thirty minutes.
     */
    private static long defaultMinEvictableIdleTimeMillis() {
        return 1000L * 60L * 30L;
    }

    /**
     * 10 * 1000 = 10,000 milliseconds, ten seconds.
     */
    private static long defaultEvictorShutdownTimeoutMillis() {
        return 10L * 1000L;
    }

    private static long defaultSoftMinEvictableIdleTimeMillis() {
        return -1L;
    }

    private static int defaultNumTestsPerEvictionRun() {
        return 3;
    }

    /**
     * Reuses the library's own default eviction policy class name instead of spelling it out.
     */
    private static String defaultEvictionPolicyClassName() {
        return BaseObjectPoolConfig.DEFAULT_EVICTION_POLICY_CLASS_NAME;
    }

    private static boolean defaultTestOnCreate() {
        return false;
    }

    private static boolean defaultTestOnBorrow() {
        return false;
    }

    private static boolean defaultTestOnReturn() {
        return false;
    }

    private static boolean defaultTestWhileIdle() {
        return false;
    }

    /**
     * -1 leaves the evictor off by default, in line with the comment on the field.
     */
    private static long defaultTimeBetweenEvictionRunsMillis() {
        return -1L;
    }

    private static boolean defaultBlockWhenExhausted() {
        return true;
    }

    private static boolean defaultJmxEnabled() {
        return true;
    }

    /**
     * The literal "pool" is the JMX name prefix used when the builder gets none.
     */
    private static String defaultJmxNamePrefix() {
        return "pool";
    }

    /**
     * Taken from the library constant, so the base name follows whatever BaseObjectPoolConfig
     * defines.
     */
    private static String defaultJmxNameBase() {
        return BaseObjectPoolConfig.DEFAULT_JMX_NAME_BASE;
    }

    /**
     * Together with defaultMaxIdle and defaultMinIdle this gives at most 8 objects in total, at
     * most 8 idle and no idle floor.
     */
    private static int defaultMaxTotal() {
        return 8;
    }

    private static int defaultMinIdle() {
        return 0;
    }

    private static int defaultMaxIdle() {
        return 8;
    }

    ConnectionPoolConfig(final boolean lifo, final boolean fairness, final long maxWaitMillis, final long minEvictableIdleTimeMillis, final long evictorShutdownTimeoutMillis, final long softMinEvictableIdleTimeMillis, final int numTestsPerEvictionRun, final String evictionPolicyClassName, final boolean testOnCreate, final boolean testOnBorrow, final boolean testOnReturn, final boolean testWhileIdle, final long timeBetweenEvictionRunsMillis, final boolean blockWhenExhausted, final boolean jmxEnabled, final String jmxNamePrefix, final String jmxNameBase, final int maxTotal, final int minIdle, final int maxIdle) {
        this.lifo = lifo;
        this.fairness = fairness;
        this.maxWaitMillis = maxWaitMillis;
        this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
        this.evictorShutdownTimeoutMillis = evictorShutdownTimeoutMillis;
        this.softMinEvictableIdleTimeMillis = softMinEvictableIdleTimeMillis;
        this.numTestsPerEvictionRun = numTestsPerEvictionRun;
        this.evictionPolicyClassName = evictionPolicyClassName;
        this.testOnCreate = testOnCreate;
        this.testOnBorrow = testOnBorrow;
        this.testOnReturn = testOnReturn;
        this.testWhileIdle = testWhileIdle;
        this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
        this.blockWhenExhausted = blockWhenExhausted;
        this.jmxEnabled = jmxEnabled;
        this.jmxNamePrefix = jmxNamePrefix;
        this.jmxNameBase = jmxNameBase;
        this.maxTotal = maxTotal;
        this.minIdle = minIdle;
        this.maxIdle = maxIdle;
    }

    /**
     * Compares all twenty fields one at a time and returns false at the first difference;
     * primitives use !=, while the three String fields use a null-safe check where two nulls count
     * as equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ConnectionPoolConfig)) return false;
        final ConnectionPoolConfig other = (ConnectionPoolConfig)o;
        // The reverse canEqual call keeps equality symmetric: a subclass that overrides canEqual
        // to accept only its own type makes both a.equals(b) and b.equals(a) false.
        if (!other.canEqual(this)) return false;
        if (this.isLifo() != other.isLifo()) return false;
        if (this.isFairness() != other.isFairness()) return false;
        if (this.getMaxWaitMillis() != other.getMaxWaitMillis()) return false;
        if (this.getMinEvictableIdleTimeMillis() != other.getMinEvictableIdleTimeMillis()) return false;
        if (this.getEvictorShutdownTimeoutMillis() != other.getEvictorShutdownTimeoutMillis()) return false;
        if (this.getSoftMinEvictableIdleTimeMillis() != other.getSoftMinEvictableIdleTimeMillis()) return false;
        if (this.getNumTestsPerEvictionRun() != other.getNumTestsPerEvictionRun()) return false;
        final Object this$evictionPolicyClassName = this.getEvictionPolicyClassName();
        final Object other$evictionPolicyClassName = other.getEvictionPolicyClassName();
        // A null policy name equals only another null; for example, a builder given
        // evictionPolicyClassName(null) produces an instance that is not equal to one built with
        // the default name.
        if (this$evictionPolicyClassName == null ? other$evictionPolicyClassName != null : !this$evictionPolicyClassName.equals(other$evictionPolicyClassName))
            return false;
        if (this.isTestOnCreate() != other.isTestOnCreate()) return false;
        if (this.isTestOnBorrow() != other.isTestOnBorrow()) return false;
        if (this.isTestOnReturn() != other.isTestOnReturn()) return false;
        if (this.isTestWhileIdle() != other.isTestWhileIdle()) return false;
        if (this.getTimeBetweenEvictionRunsMillis() != other.getTimeBetweenEvictionRunsMillis()) return false;
        if (this.isBlockWhenExhausted() != other.isBlockWhenExhausted()) return false;
        if (this.isJmxEnabled() != other.isJmxEnabled()) return false;
        final Object this$jmxNamePrefix = this.getJmxNamePrefix();
        final Object other$jmxNamePrefix = other.getJmxNamePrefix();
        if (this$jmxNamePrefix == null ? other$jmxNamePrefix != null : !this$jmxNamePrefix.equals(other$jmxNamePrefix))
            return false;
        final Object this$jmxNameBase = this.getJmxNameBase();
        final Object other$jmxNameBase = other.getJmxNameBase();
        if (this$jmxNameBase == null ? other$jmxNameBase != null : !this$jmxNameBase.equals(other$jmxNameBase))
            return false;
        if (this.getMaxTotal() != other.getMaxTotal()) return false;
        if (this.getMinIdle() != other.getMinIdle()) return false;
        if (this.getMaxIdle() != other.getMaxIdle()) return false;
        return true;
    }

    /**
     * Lets a subclass narrow what it will be compared with; equals calls it on the other object.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ConnectionPoolConfig;
    }

    /**
     * Folds the same twenty fields as equals into a running value with multiplier 59, so equal
     * instances always hash alike.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Booleans add 79 for true and 97 for false; starting from 1, lifo true gives 1 * 59 + 79
        // = 138, and fairness false then gives 138 * 59 + 97 = 8,239.
        result = result * PRIME + (this.isLifo() ? 79 : 97);
        result = result * PRIME + (this.isFairness() ? 79 : 97);
        final long $maxWaitMillis = this.getMaxWaitMillis();
        // A long is reduced to an int by XORing its upper 32 bits into its lower ones; for the
        // default -1 the result is 0xFFFFFFFF00000000, whose low int is 0, while 1,800,000 has no
        // upper bits and contributes itself.
        result = result * PRIME + (int)($maxWaitMillis >>> 32 ^ $maxWaitMillis);
        final long $minEvictableIdleTimeMillis = this.getMinEvictableIdleTimeMillis();
        result = result * PRIME + (int)($minEvictableIdleTimeMillis >>> 32 ^ $minEvictableIdleTimeMillis);
        final long $evictorShutdownTimeoutMillis = this.getEvictorShutdownTimeoutMillis();
        result = result * PRIME + (int)($evictorShutdownTimeoutMillis >>> 32 ^ $evictorShutdownTimeoutMillis);
        final long $softMinEvictableIdleTimeMillis = this.getSoftMinEvictableIdleTimeMillis();
        result = result * PRIME + (int)($softMinEvictableIdleTimeMillis >>> 32 ^ $softMinEvictableIdleTimeMillis);
        result = result * PRIME + this.getNumTestsPerEvictionRun();
        final Object $evictionPolicyClassName = this.getEvictionPolicyClassName();
        // A null String contributes the fixed value 43 instead of calling hashCode on it.
        result = result * PRIME + ($evictionPolicyClassName == null ? 43 : $evictionPolicyClassName.hashCode());
        result = result * PRIME + (this.isTestOnCreate() ? 79 : 97);
        result = result * PRIME + (this.isTestOnBorrow() ? 79 : 97);
        result = result * PRIME + (this.isTestOnReturn() ? 79 : 97);
        result = result * PRIME + (this.isTestWhileIdle() ? 79 : 97);
        final long $timeBetweenEvictionRunsMillis = this.getTimeBetweenEvictionRunsMillis();
        result = result * PRIME + (int)($timeBetweenEvictionRunsMillis >>> 32 ^ $timeBetweenEvictionRunsMillis);
        result = result * PRIME + (this.isBlockWhenExhausted() ? 79 : 97);
        result = result * PRIME + (this.isJmxEnabled() ? 79 : 97);
        final Object $jmxNamePrefix = this.getJmxNamePrefix();
        result = result * PRIME + ($jmxNamePrefix == null ? 43 : $jmxNamePrefix.hashCode());
        final Object $jmxNameBase = this.getJmxNameBase();
        result = result * PRIME + ($jmxNameBase == null ? 43 : $jmxNameBase.hashCode());
        result = result * PRIME + this.getMaxTotal();
        result = result * PRIME + this.getMinIdle();
        result = result * PRIME + this.getMaxIdle();
        return result;
    }

    /**
     * Lists every field by name and value in declaration order; the three String fields print as
     * "null" when unset.
     */
    @Override
    public String toString() {
        return "ConnectionPoolConfig(lifo=" + this.isLifo() + ", fairness=" + this.isFairness() + ", maxWaitMillis=" + this.getMaxWaitMillis() + ", minEvictableIdleTimeMillis=" + this.getMinEvictableIdleTimeMillis() + ", evictorShutdownTimeoutMillis=" + this.getEvictorShutdownTimeoutMillis() + ", softMinEvictableIdleTimeMillis=" + this.getSoftMinEvictableIdleTimeMillis() + ", numTestsPerEvictionRun=" + this.getNumTestsPerEvictionRun() + ", evictionPolicyClassName=" + this.getEvictionPolicyClassName() + ", testOnCreate=" + this.isTestOnCreate() + ", testOnBorrow=" + this.isTestOnBorrow() + ", testOnReturn=" + this.isTestOnReturn() + ", testWhileIdle=" + this.isTestWhileIdle() + ", timeBetweenEvictionRunsMillis=" + this.getTimeBetweenEvictionRunsMillis() + ", blockWhenExhausted=" + this.isBlockWhenExhausted() + ", jmxEnabled=" + this.isJmxEnabled() + ", jmxNamePrefix=" + this.getJmxNamePrefix() + ", jmxNameBase=" + this.getJmxNameBase() + ", maxTotal=" + this.getMaxTotal() + ", minIdle=" + this.getMinIdle() + ", maxIdle=" + this.getMaxIdle() + ")";
    }

    /**
     * Each call returns a new, empty builder, so builders are never shared between callers.
     */
    public static ConnectionPoolConfig.ConnectionPoolConfigBuilder builder() {
        return new ConnectionPoolConfig.ConnectionPoolConfigBuilder();
    }

    /**
     * Records each setting as a value plus a flag saying whether it was set, so that build can
     * tell an explicit false, 0 or null apart from a setting that was never touched.
     */
    public static class ConnectionPoolConfigBuilder {
        /**
         * Each $set flag starts false and becomes true on the first call of the matching setter;
         * it is never reset, so a builder keeps its explicit values across several build calls.
         */
        private boolean lifo$set;
        private boolean lifo$value;
        private boolean fairness$set;
        private boolean fairness$value;
        private boolean maxWaitMillis$set;
        private long maxWaitMillis$value;
        private boolean minEvictableIdleTimeMillis$set;
        private long minEvictableIdleTimeMillis$value;
        private boolean evictorShutdownTimeoutMillis$set;
        private long evictorShutdownTimeoutMillis$value;
        private boolean softMinEvictableIdleTimeMillis$set;
        private long softMinEvictableIdleTimeMillis$value;
        private boolean numTestsPerEvictionRun$set;
        private int numTestsPerEvictionRun$value;
        private boolean evictionPolicyClassName$set;
        private String evictionPolicyClassName$value;
        private boolean testOnCreate$set;
        private boolean testOnCreate$value;
        private boolean testOnBorrow$set;
        private boolean testOnBorrow$value;
        private boolean testOnReturn$set;
        private boolean testOnReturn$value;
        private boolean testWhileIdle$set;
        private boolean testWhileIdle$value;
        private boolean timeBetweenEvictionRunsMillis$set;
        private long timeBetweenEvictionRunsMillis$value;
        private boolean blockWhenExhausted$set;
        private boolean blockWhenExhausted$value;
        private boolean jmxEnabled$set;
        private boolean jmxEnabled$value;
        private boolean jmxNamePrefix$set;
        private String jmxNamePrefix$value;
        private boolean jmxNameBase$set;
        private String jmxNameBase$value;
        private boolean maxTotal$set;
        private int maxTotal$value;
        private boolean minIdle$set;
        private int minIdle$value;
        private boolean maxIdle$set;
        private int maxIdle$value;

        /**
         * Package-private, so builders are obtained through ConnectionPoolConfig.builder().
         */
        ConnectionPoolConfigBuilder() {
        }

        /**
         * Every setter stores its value, marks it as set and returns this for chaining; calling a
         * setter twice keeps only the last value.
         */
        public ConnectionPoolConfig.ConnectionPoolConfigBuilder lifo(final boolean lifo) {
            this.lifo$value = lifo;
            this.lifo$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder fairness(final boolean fairness) {
            this.fairness$value = fairness;
            this.fairness$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder maxWaitMillis(final long maxWaitMillis) {
            this.maxWaitMillis$value = maxWaitMillis;
            this.maxWaitMillis$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder minEvictableIdleTimeMillis(final long minEvictableIdleTimeMillis) {
            this.minEvictableIdleTimeMillis$value = minEvictableIdleTimeMillis;
            this.minEvictableIdleTimeMillis$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder evictorShutdownTimeoutMillis(final long evictorShutdownTimeoutMillis) {
            this.evictorShutdownTimeoutMillis$value = evictorShutdownTimeoutMillis;
            this.evictorShutdownTimeoutMillis$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder softMinEvictableIdleTimeMillis(final long softMinEvictableIdleTimeMillis) {
            this.softMinEvictableIdleTimeMillis$value = softMinEvictableIdleTimeMillis;
            this.softMinEvictableIdleTimeMillis$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder numTestsPerEvictionRun(final int numTestsPerEvictionRun) {
            this.numTestsPerEvictionRun$value = numTestsPerEvictionRun;
            this.numTestsPerEvictionRun$set = true;
            return this;
        }

        /**
         * Passing null still marks the name as set, so build keeps null instead of substituting
         * the library default.
         */
        public ConnectionPoolConfig.ConnectionPoolConfigBuilder evictionPolicyClassName(final String evictionPolicyClassName) {
            this.evictionPolicyClassName$value = evictionPolicyClassName;
            this.evictionPolicyClassName$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder testOnCreate(final boolean testOnCreate) {
            this.testOnCreate$value = testOnCreate;
            this.testOnCreate$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder testOnBorrow(final boolean testOnBorrow) {
            this.testOnBorrow$value = testOnBorrow;
            this.testOnBorrow$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder testOnReturn(final boolean testOnReturn) {
            this.testOnReturn$value = testOnReturn;
            this.testOnReturn$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder testWhileIdle(final boolean testWhileIdle) {
            this.testWhileIdle$value = testWhileIdle;
            this.testWhileIdle$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder timeBetweenEvictionRunsMillis(final long timeBetweenEvictionRunsMillis) {
            this.timeBetweenEvictionRunsMillis$value = timeBetweenEvictionRunsMillis;
            this.timeBetweenEvictionRunsMillis$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder blockWhenExhausted(final boolean blockWhenExhausted) {
            this.blockWhenExhausted$value = blockWhenExhausted;
            this.blockWhenExhausted$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder jmxEnabled(final boolean jmxEnabled) {
            this.jmxEnabled$value = jmxEnabled;
            this.jmxEnabled$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder jmxNamePrefix(final String jmxNamePrefix) {
            this.jmxNamePrefix$value = jmxNamePrefix;
            this.jmxNamePrefix$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder jmxNameBase(final String jmxNameBase) {
            this.jmxNameBase$value = jmxNameBase;
            this.jmxNameBase$set = true;
            return this;
        }

        /**
         * An explicit 0 counts as set: maxTotal(0) builds a config with 0, not the default 8.
         */
        public ConnectionPoolConfig.ConnectionPoolConfigBuilder maxTotal(final int maxTotal) {
            this.maxTotal$value = maxTotal;
            this.maxTotal$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder minIdle(final int minIdle) {
            this.minIdle$value = minIdle;
            this.minIdle$set = true;
            return this;
        }

        public ConnectionPoolConfig.ConnectionPoolConfigBuilder maxIdle(final int maxIdle) {
            this.maxIdle$value = maxIdle;
            this.maxIdle$set = true;
            return this;
        }

        /**
         * Reads each value into a local, swaps in the default* result only when its $set flag is
         * false, and passes all twenty locals to the constructor. The builder's own fields are
         * never written, so build can be called repeatedly and returns a new, independent instance
         * each time. For example, a builder with only maxTotal(20) set yields maxTotal 20, maxIdle
         * 8, minIdle 0 and the thirty-minute idle eviction time.
         */
        public ConnectionPoolConfig build() {
            boolean lifo$value = this.lifo$value;
            // The unset check must come after the copy, so that a set value survives and an unset
            // one is replaced rather than left at its Java zero value.
            if (!this.lifo$set) lifo$value = ConnectionPoolConfig.defaultLifo();
            boolean fairness$value = this.fairness$value;
            if (!this.fairness$set) fairness$value = ConnectionPoolConfig.defaultFairness();
            long maxWaitMillis$value = this.maxWaitMillis$value;
            if (!this.maxWaitMillis$set) maxWaitMillis$value = ConnectionPoolConfig.defaultMaxWaitMillis();
            long minEvictableIdleTimeMillis$value = this.minEvictableIdleTimeMillis$value;
            if (!this.minEvictableIdleTimeMillis$set)
                minEvictableIdleTimeMillis$value = ConnectionPoolConfig.defaultMinEvictableIdleTimeMillis();
            long evictorShutdownTimeoutMillis$value = this.evictorShutdownTimeoutMillis$value;
            if (!this.evictorShutdownTimeoutMillis$set)
                evictorShutdownTimeoutMillis$value = ConnectionPoolConfig.defaultEvictorShutdownTimeoutMillis();
            long softMinEvictableIdleTimeMillis$value = this.softMinEvictableIdleTimeMillis$value;
            if (!this.softMinEvictableIdleTimeMillis$set)
                softMinEvictableIdleTimeMillis$value = ConnectionPoolConfig.defaultSoftMinEvictableIdleTimeMillis();
            int numTestsPerEvictionRun$value = this.numTestsPerEvictionRun$value;
            if (!this.numTestsPerEvictionRun$set)
                numTestsPerEvictionRun$value = ConnectionPoolConfig.defaultNumTestsPerEvictionRun();
            String evictionPolicyClassName$value = this.evictionPolicyClassName$value;
            if (!this.evictionPolicyClassName$set)
                evictionPolicyClassName$value = ConnectionPoolConfig.defaultEvictionPolicyClassName();
            boolean testOnCreate$value = this.testOnCreate$value;
            if (!this.testOnCreate$set) testOnCreate$value = ConnectionPoolConfig.defaultTestOnCreate();
            boolean testOnBorrow$value = this.testOnBorrow$value;
            if (!this.testOnBorrow$set) testOnBorrow$value = ConnectionPoolConfig.defaultTestOnBorrow();
            boolean testOnReturn$value = this.testOnReturn$value;
            if (!this.testOnReturn$set) testOnReturn$value = ConnectionPoolConfig.defaultTestOnReturn();
            boolean testWhileIdle$value = this.testWhileIdle$value;
            if (!this.testWhileIdle$set) testWhileIdle$value = ConnectionPoolConfig.defaultTestWhileIdle();
            long timeBetweenEvictionRunsMillis$value = this.timeBetweenEvictionRunsMillis$value;
            if (!this.timeBetweenEvictionRunsMillis$set)
                timeBetweenEvictionRunsMillis$value = ConnectionPoolConfig.defaultTimeBetweenEvictionRunsMillis();
            boolean blockWhenExhausted$value = this.blockWhenExhausted$value;
            if (!this.blockWhenExhausted$set)
                blockWhenExhausted$value = ConnectionPoolConfig.defaultBlockWhenExhausted();
            boolean jmxEnabled$value = this.jmxEnabled$value;
            if (!this.jmxEnabled$set) jmxEnabled$value = ConnectionPoolConfig.defaultJmxEnabled();
            String jmxNamePrefix$value = this.jmxNamePrefix$value;
            if (!this.jmxNamePrefix$set) jmxNamePrefix$value = ConnectionPoolConfig.defaultJmxNamePrefix();
            String jmxNameBase$value = this.jmxNameBase$value;
            if (!this.jmxNameBase$set) jmxNameBase$value = ConnectionPoolConfig.defaultJmxNameBase();
            int maxTotal$value = this.maxTotal$value;
            if (!this.maxTotal$set) maxTotal$value = ConnectionPoolConfig.defaultMaxTotal();
            int minIdle$value = this.minIdle$value;
            if (!this.minIdle$set) minIdle$value = ConnectionPoolConfig.defaultMinIdle();
            int maxIdle$value = this.maxIdle$value;
            if (!this.maxIdle$set) maxIdle$value = ConnectionPoolConfig.defaultMaxIdle();
            // Argument order must match the constructor's parameter order exactly; several
            // neighbours share a type (for example the four long times), so a swap would still
            // compile.
            return new ConnectionPoolConfig(lifo$value, fairness$value, maxWaitMillis$value, minEvictableIdleTimeMillis$value, evictorShutdownTimeoutMillis$value, softMinEvictableIdleTimeMillis$value, numTestsPerEvictionRun$value, evictionPolicyClassName$value, testOnCreate$value, testOnBorrow$value, testOnReturn$value, testWhileIdle$value, timeBetweenEvictionRunsMillis$value, blockWhenExhausted$value, jmxEnabled$value, jmxNamePrefix$value, jmxNameBase$value, maxTotal$value, minIdle$value, maxIdle$value);
        }

        /**
         * Prints only the stored $value fields, not the $set flags, so an untouched setting shows
         * its Java zero value (false, 0 or null) rather than the default that build would apply.
         */
        @Override
        public String toString() {
            return "ConnectionPoolConfig.ConnectionPoolConfigBuilder(lifo$value=" + this.lifo$value + ", fairness$value=" + this.fairness$value + ", maxWaitMillis$value=" + this.maxWaitMillis$value + ", minEvictableIdleTimeMillis$value=" + this.minEvictableIdleTimeMillis$value + ", evictorShutdownTimeoutMillis$value=" + this.evictorShutdownTimeoutMillis$value + ", softMinEvictableIdleTimeMillis$value=" + this.softMinEvictableIdleTimeMillis$value + ", numTestsPerEvictionRun$value=" + this.numTestsPerEvictionRun$value + ", evictionPolicyClassName$value=" + this.evictionPolicyClassName$value + ", testOnCreate$value=" + this.testOnCreate$value + ", testOnBorrow$value=" + this.testOnBorrow$value + ", testOnReturn$value=" + this.testOnReturn$value + ", testWhileIdle$value=" + this.testWhileIdle$value + ", timeBetweenEvictionRunsMillis$value=" + this.timeBetweenEvictionRunsMillis$value + ", blockWhenExhausted$value=" + this.blockWhenExhausted$value + ", jmxEnabled$value=" + this.jmxEnabled$value + ", jmxNamePrefix$value=" + this.jmxNamePrefix$value + ", jmxNameBase$value=" + this.jmxNameBase$value + ", maxTotal$value=" + this.maxTotal$value + ", minIdle$value=" + this.minIdle$value + ", maxIdle$value=" + this.maxIdle$value + ")";
        }
    }
}
