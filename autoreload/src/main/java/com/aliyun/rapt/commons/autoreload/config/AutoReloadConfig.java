/*
 * Bean filled by ConfigLoader; missing fields keep these defaults: reloading on, no Diamond
 * section, this file path.
 */
package com.aliyun.rapt.commons.autoreload.config;

import com.alibaba.securitysdk.com.typesafe.config.Optional;

import lombok.Data;

@Data
public class AutoReloadConfig {
    @Optional
    private boolean enabled = true;
    @Optional
    private DiamondConfig diamond = null;
    @Optional
    private String dynamicPolicyPath = "/opt/aliyun-security/policy/dummy.xml";
}
