/*
 * Supplies the key that TokenUtil appends after "_" before hashing.
 */
package com.norbenor.parkinglock.safe;

/**
 * 提供生成sign时使用的密钥
 */
public interface IKey {
    String getKey();
}
