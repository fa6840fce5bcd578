/*
 * Base for wrappers whose toString defers to the object returned by delegate().
 */
package com.alibaba.wxlib.log;

public abstract class DelegatingObject
{
    protected DelegatingObject()
    {
    }

    protected abstract Object delegate();

    @Override
    public String toString()
    {
        return delegate().toString();
    }

}
