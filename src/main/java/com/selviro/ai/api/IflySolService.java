package com.selviro.ai.api;

/**
 * iFlytek SOL cloud API built by IflySolApi; nothing in the module calls it yet.
 */
public interface IflySolService {
}
