/*
 * Holds one blockchain account's details as parsed from JSON, with fastjson JSONField names
 * linking snake_case keys to fields. Lombok supplies accessors and value-based equality. Resource
 * limits and permissions are held as Limitation objects and a Permission list, and several
 * sections are left untyped as Object.
 */
package org.brivobex.eos.domain.account;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.brivobex.eos.domain.resource.Limitation;

@ToString
@Getter
@Setter
@EqualsAndHashCode
public class Account {
    @JSONField(name = "account_name")
    private String accountName;
    @JSONField(name = "head_block_num")
    private int headBlockNum;
    /**
     * The quoted 'T' makes the T between date and time a literal separator rather than a pattern
     * letter.
     */
    @JSONField(name = "head_block_time", format = "yyyy-MM-dd'T'HH:mm:ss")
    private Date headBlockTime;
    /**
     * Lombok names the getter isPrivileged because the field is a primitive boolean.
     */
    private boolean privileged;
    @JSONField(name = "last_code_update")
    private String lastCodeUpdate;
    private String created;
    @JSONField(name = "ram_quota")
    private long ramQuota;
    @JSONField(name = "net_weight")
    private long netWeight;
    @JSONField(name = "cpu_weight")
    private long cpuWeight;
    @JSONField(name = "net_limit")
    private Limitation netLimit;
    @JSONField(name = "cpu_limit")
    private Limitation cpuLimit;
    @JSONField(name = "ram_usage")
    private long ramUsage;
    @JSONField(name = "permissions")
    private List<Permission> permissions;
    /**
     * These three fields have no JSONField, so they bind only to keys spelled exactly like the
     * field names; as Object they keep whatever structure the parser builds.
     */
    private Object total_resources;
    private Object self_delegated_bandwidth;
    private Object voter_info;
    @JSONField(name = "refund_request")
    private Object refundRequest;

    /**
     * Stores every argument by reference, so the permissions list is shared with the caller rather
     * than copied.
     */
    public Account(String accountName, int headBlockNum, Date headBlockTime, boolean privileged, String lastCodeUpdate,
                   String created, long ramQuota, long netWeight, long cpuWeight, Limitation netLimit, Limitation cpuLimit,
                   long ramUsage, List<Permission> permissions, Object total_resources, Object self_delegated_bandwidth,
                   Object voter_info, Object refundRequest) {
        this.accountName = accountName;
        this.headBlockNum = headBlockNum;
        this.headBlockTime = headBlockTime;
        this.privileged = privileged;
        this.lastCodeUpdate = lastCodeUpdate;
        this.created = created;
        this.ramQuota = ramQuota;
        this.netWeight = netWeight;
        this.cpuWeight = cpuWeight;
        this.netLimit = netLimit;
        this.cpuLimit = cpuLimit;
        this.ramUsage = ramUsage;
        this.permissions = permissions;
        this.total_resources = total_resources;
        this.self_delegated_bandwidth = self_delegated_bandwidth;
        this.voter_info = voter_info;
        this.refundRequest = refundRequest;
    }

    /**
     * Needed because declaring the all-args constructor removes Java's implicit no-arg one, which
     * is what lets the object be created empty and then filled through its setters.
     */
    public Account() {
    }


}
