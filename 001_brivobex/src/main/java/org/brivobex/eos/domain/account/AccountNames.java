/*
 * Holds a list of account names as an array that fastjson reads and writes under the key
 * account_names. The constructors take a list, which is copied into a new array, or an array,
 * which is stored as given. exists() reports whether at least one name is present. Equality and
 * hashing look at the array's contents, not at its identity.
 */
package org.brivobex.eos.domain.account;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Arrays;
import java.util.List;

/**
 * 账户集合
 * 
 */
public class AccountNames {
	// 账户集合
	@JSONField(name = "account_names")
	private String[] accountNames;

	/**
	 * For fastjson, which fills accountNames through its setter.
	 */
	public AccountNames() {
	}

	/**
	 * 构造函数
	 * 
	 * @param accountNameList 账户列表
	 */
	public AccountNames(final List<String> accountNameList) {
		// A null list leaves the array null, so exists() returns false.
		if (accountNameList != null) {
			this.accountNames = accountNameList.toArray(new String[0]);
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param accountNames 账户数组
	 */
	public AccountNames(final String... accountNames) {
		// The caller's array itself is kept, not a copy, so later writes to it show up here; a
		// null array stays null.
		this.accountNames = accountNames;
	}

	/**
	 * 判断是否存在账户
	 * 
	 * @return 是否存在账户
	 */
	public boolean exists() {
		return accountNames != null && accountNames.length > 0;
	}

	public String[] getAccountNames() {
		return accountNames;
	}

	public void setAccountNames(final String[] accountNames) {
		this.accountNames = accountNames;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof AccountNames)) {
			return false;
		}
		final AccountNames other = (AccountNames) o;
		if (!other.canEqual(this)) {
			return false;
		}
		// deepEquals compares element by element, so two separate arrays holding the same names in
		// the same order are equal, and two null arrays also match.
		if (!Arrays.deepEquals(getAccountNames(), other.getAccountNames())) {
			return false;
		}
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof AccountNames;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		// deepHashCode of a null array is 0, so an empty object hashes to 59.
		result = result * PRIME + Arrays.deepHashCode(getAccountNames());
		return result;
	}

	@Override
	public String toString() {
		return "AccountNames(accountNames=" + Arrays.deepToString(getAccountNames()) + ")";
	}
}
