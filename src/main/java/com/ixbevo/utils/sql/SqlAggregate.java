/*
 * Names the two aggregate functions, MAX and MIN, as enum constants.
 */
package com.ixbevo.utils.sql;

/**
 * 聚合
 */
public enum SqlAggregate {
    MAX,
    MIN
}
