package com.priberix.dmallos.model;

/**
 * @Package: com.priberix.dmallos.model
 * @Description: 不需要混淆的model
 */
public interface INoConfuse {
}
