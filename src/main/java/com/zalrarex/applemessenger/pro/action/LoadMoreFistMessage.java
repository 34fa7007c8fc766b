/*
 * Single callback through which an implementer loads more items, as HomeController does.
 */
package com.zalrarex.applemessenger.pro.action;

public interface LoadMoreFistMessage
{
    void load();
}
