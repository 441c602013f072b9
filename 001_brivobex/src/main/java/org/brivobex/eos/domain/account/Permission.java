/*
 * Describes one permission group of an account: its name, the name of its parent, and the
 * authority it requires as a RequiredAuth. Fastjson maps perm_name, parent and required_auth to
 * these fields. Equality and hashing compare the name and parent and then hand off to
 * RequiredAuth's own equals and hashCode. Two permissions therefore match only when their
 * thresholds, keys, accounts and waits also match.
 */
package org.brivobex.eos.domain.account;

import com.alibaba.fastjson.annotation.JSONField;

/**
 *
 * 账户信息-权限组
 * 
 */
public class Permission {
    @JSONField(name = "perm_name")
    private String permName;
    @JSONField(name = "parent")
    private String parent;
    /**
     * The JSON key is the singular required_auth, while the field and its accessors use the
     * plural, so the key must stay in the annotation.
     */
    @JSONField(name = "required_auth")
    private RequiredAuth requiredAuths;

    public String getPermName() {
        return permName;
    }

    public String getParent() {
        return parent;
    }

    public RequiredAuth getRequiredAuths() {
        return requiredAuths;
    }


    public void setPermName(final String permName) {
        this.permName = permName;
    }

    public void setParent(final String parent) {
        this.parent = parent;
    }

    public void setRequiredAuths(final RequiredAuth requiredAuths) {
        this.requiredAuths = requiredAuths;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Permission)) {
            return false;
        }
        final Permission other = (Permission) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$permName = getPermName();
        final Object other$permName = other.getPermName();
        if (this$permName == null ? other$permName != null : !this$permName.equals(other$permName)) {
            return false;
        }
        final Object this$parent = getParent();
        final Object other$parent = other.getParent();
        if (this$parent == null ? other$parent != null : !this$parent.equals(other$parent)) {
            return false;
        }
        final Object this$requiredAuths = getRequiredAuths();
        final Object other$requiredAuths = other.getRequiredAuths();
        // RequiredAuth.equals compares its lists with List.equals, which depends on order. Keys
        // added through addKey are kept sorted, but lists passed to setKeys keep the order they
        // were given, so the same keys in a different order make two permissions unequal.
        if (this$requiredAuths == null ? other$requiredAuths != null : !this$requiredAuths.equals(other$requiredAuths)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof Permission;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $permName = getPermName();
        result = result * PRIME + ($permName == null ? 43 : $permName.hashCode());
        final Object $parent = getParent();
        result = result * PRIME + ($parent == null ? 43 : $parent.hashCode());
        final Object $requiredAuths = getRequiredAuths();
        // The hash includes the nested RequiredAuth's hash, which in turn hashes its lists, so
        // adding a key to that object after storing this permission in a hash-based set changes
        // its hash.
        result = result * PRIME + ($requiredAuths == null ? 43 : $requiredAuths.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The nested authority is printed through RequiredAuth.toString, which prints its full key
        // and account lists.
        return "Permission(permName=" + getPermName() + ", parent=" + getParent() + ", requiredAuths=" + getRequiredAuths() + ")";
    }
}
