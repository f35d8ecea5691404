package com.garderen.common.client.util;

/**
    The security settings that a caller may hand to HTTPPost. The MCS client
    only holds and passes one on; it calls no member of it.
*/

public interface ISecurityConfigHelper
{
}
