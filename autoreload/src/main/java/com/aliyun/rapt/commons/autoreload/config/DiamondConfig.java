/*
 * Bean for the Diamond data-id and group-id pair; enabled may be absent and then stays true.
 */
package com.aliyun.rapt.commons.autoreload.config;

import com.alibaba.securitysdk.com.typesafe.config.Optional;

import lombok.Data;

@Data
public class DiamondConfig {
    @Optional
    private boolean enabled = true;
    private String dataId;
    private String groupId;
}
