/*
 * Builds the authority a permission requires: a threshold, a list of weighted keys, a list of
 * weighted account permissions, and a waits list. The static factories fix the threshold and set
 * up the lists. The add methods create a list on first use, append to it, and sort it again by the
 * natural order of EosKey or AccountWeight, so both lists stay sorted after every add. addAuth
 * merges another object's keys and accounts into this one, skipping entries already present by
 * equals, and keeps this object's threshold.
 */
package org.brivobex.eos.domain.account;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 账户需要授权信息对象
 * 
 */
public class RequiredAuth implements Serializable {
	// 阈值
	private int threshold;
	// 公钥集合
	private List<EosKey> keys;
	// 账户集合
	private List<AccountWeight> accounts;
	// 等待
	private List<Object> waits;

	/**
	 * 添加密钥
	 * 
	 * @param eosPk EOS公钥
	 * @return 授权对象
	 */
	public RequiredAuth addKey(final String eosPk) {
		// This overload adds the key with weight 1 and re-sorts the list, like addKey(EosKey).
		final EosKey key = new EosKey(eosPk, 1);
		// keys is still null after the no-argument constructor or createWithPermission, so it is
		// created here before the first add.
		if (keys == null) {
			keys = new ArrayList<>();
		}
		keys.add(key);
		// The whole list is sorted after each add, so an add costs a sort of the full list rather
		// than an insert.
		keys.sort(Comparator.naturalOrder());
		return this;
	}

	/**
	 * 添加EOS密钥
	 * 
	 * @param eosKey EOS密钥
	 * @return 授权对象
	 */
	public RequiredAuth addKey(final EosKey eosKey) {
		if (keys == null) {
			keys = new ArrayList<>();
		}
		keys.add(eosKey);
		keys.sort(Comparator.naturalOrder());
		return this;
	}

	/**
	 * 添加账户
	 * 
	 * @param accountWeight 账户对象
	 * @return 授权对象
	 */
	public RequiredAuth addAccount(final AccountWeight accountWeight) {
		// createDefault leaves accounts null, so this lazy creation is what lets addAccount follow
		// it.
		if (accounts == null) {
			accounts = new ArrayList<>();
		}
		accounts.add(accountWeight);
		accounts.sort(Comparator.naturalOrder());
		return this;
	}

	/**
	 * 添加授权
	 * 
	 * @param auth 授权对象
	 * @return 授权对象
	 */
	public RequiredAuth addAuth(final RequiredAuth auth) {
		// A null argument leaves this object unchanged and returns it.
		if (auth != null) {
			if (CollectionUtils.isNotEmpty(auth.getKeys())) {
				auth.getKeys().stream().forEach(eosKey -> {
					// contains relies on EosKey.equals. Example: with this holding [A] and the
					// other object holding [A, B, B], A is skipped, the first B is added, and the
					// second B is found and skipped, leaving the sorted list [A, B].
					if (keys == null || !keys.contains(eosKey)) {
						addKey(eosKey);
					}
				});
			}

			if (CollectionUtils.isNotEmpty(auth.getAccounts())) {
				auth.getAccounts().stream().forEach(accountWeight -> {
					// Accounts are merged the same way as keys, using AccountWeight.equals. The
					// other object's threshold and waits are never copied.
					if (accounts == null || !accounts.contains(accountWeight)) {
						addAccount(accountWeight);
					}
				});
			}
		}

		return this;
	}

	/**
	 * 创建对象
	 * 
	 * @return 授权对象
	 */
	public static RequiredAuth create() {
		final RequiredAuth auth = new RequiredAuth();
		auth.setThreshold(1);

		final List<EosKey> keys = new ArrayList<>();
		auth.setKeys(keys);

		final List<AccountWeight> accountWeights = new ArrayList<>();
		auth.setAccounts(accountWeights);

		// Collections.EMPTY_LIST cannot be modified, so adding to the list returned by getWaits
		// throws UnsupportedOperationException.
		auth.setWaits(Collections.EMPTY_LIST);

		return auth;
	}

	/**
	 * 创建对象
	 * 
	 * @param threshold 阈值
	 * @return 授权对象
	 */
	public static RequiredAuth create(final int threshold) {
		final RequiredAuth auth = new RequiredAuth();
		// The threshold is stored without any range check, so zero or a negative value is kept as
		// given.
		auth.setThreshold(threshold);

		final List<EosKey> keys = new ArrayList<>();
		auth.setKeys(keys);

		final List<AccountWeight> accountWeights = new ArrayList<>();
		auth.setAccounts(accountWeights);

		auth.setWaits(Collections.EMPTY_LIST);

		return auth;
	}

	/**
	 * 创建默认对象
	 * 
	 * @param eosPk 公钥
	 * @return 授权对象
	 */
	public static RequiredAuth createDefault(final String eosPk) {
		// Only the threshold and a single key with weight 1 are set, and accounts and waits stay
		// null. For that reason, createDefault(pk) does not equal create().addKey(pk), whose lists
		// are empty rather than null.
		final RequiredAuth ra = new RequiredAuth();
		ra.setThreshold(1);
		final List<EosKey> keys = new ArrayList<>();
		final EosKey key = new EosKey(eosPk, 1);
		keys.add(key);
		ra.setKeys(keys);
		return ra;
	}

	/**
	 * 根据账户权限创建对象
	 * 
	 * @param actor 账户
	 * @param role 角色
	 * @return 授权对象
	 */
	public static RequiredAuth createWithPermission(final String actor, final String role) {
		final RequiredAuth ra = new RequiredAuth();
		ra.setThreshold(1);
		final AccountWeight aw = new AccountWeight(new PermissionLevel(actor, role), 1);
		// The single entry is wrapped in an ArrayList because the list from Arrays.asList has a
		// fixed size and would throw on a later addAccount. keys stays null until the first
		// addKey.
		ra.setAccounts(new ArrayList<>(Arrays.asList(aw)));
		ra.setWaits(Collections.EMPTY_LIST);
		return ra;
	}

	public int getThreshold() {
		return threshold;
	}

	public List<EosKey> getKeys() {
		return keys;
	}

	public List<AccountWeight> getAccounts() {
		return accounts;
	}

	public List<Object> getWaits() {
		return waits;
	}

	public void setThreshold(final int threshold) {
		this.threshold = threshold;
	}

	public void setKeys(final List<EosKey> keys) {
		this.keys = keys;
	}

	public void setAccounts(final List<AccountWeight> accounts) {
		this.accounts = accounts;
	}

	public void setWaits(final List<Object> waits) {
		this.waits = waits;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof RequiredAuth)) {
			return false;
		}
		final RequiredAuth other = (RequiredAuth) o;
		if (!other.canEqual(this)) {
			return false;
		}
		// The threshold is checked first, and the lists are then compared in the same order in
		// which hashCode folds them in.
		if (getThreshold() != other.getThreshold()) {
			return false;
		}
		final Object this$keys = getKeys();
		final Object other$keys = other.getKeys();
		if (this$keys == null ? other$keys != null : !this$keys.equals(other$keys)) {
			return false;
		}
		final Object this$accounts = getAccounts();
		final Object other$accounts = other.getAccounts();
		if (this$accounts == null ? other$accounts != null : !this$accounts.equals(other$accounts)) {
			return false;
		}
		final Object this$waits = getWaits();
		final Object other$waits = other.getWaits();
		if (this$waits == null ? other$waits != null : !this$waits.equals(other$waits)) {
			return false;
		}
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof RequiredAuth;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		// The threshold is added directly as an int, while each list adds its own hash, or 43 if
		// it is null.
		result = result * PRIME + getThreshold();
		final Object $keys = getKeys();
		result = result * PRIME + ($keys == null ? 43 : $keys.hashCode());
		final Object $accounts = getAccounts();
		result = result * PRIME + ($accounts == null ? 43 : $accounts.hashCode());
		final Object $waits = getWaits();
		result = result * PRIME + ($waits == null ? 43 : $waits.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "RequiredAuth(threshold=" + getThreshold() + ", keys=" + getKeys() + ", accounts=" + getAccounts() + ", waits=" + getWaits() + ")";
	}
}
