/*
 * Holds the deployed code of one account: its name, code hash, and the wast, wasm and abi strings.
 * Fastjson reads the JSON keys account_name and code_hash into the camelCase fields, and the other
 * three keys match their field names. Equality, hashing and toString all cover the same five
 * fields in the same order, so two instances are equal exactly when every field matches, with null
 * matching only null.
 */
package org.brivobex.eos.domain.account;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 账户的代码对象
 * 
 */
public class AccountCode implements Serializable {
	/**
	 * Fastjson maps the JSON key account_name to this field, so renaming the field does not change
	 * the key.
	 */
	@JSONField(name = "account_name")
	private String accountName;
	@JSONField(name = "code_hash")
	private String codeHash;
	/**
	 * These three fields have no JSONField, so their JSON keys are their own names.
	 */
	private String wast;
	private String wasm;
	private String abi;

	public String getAccountName() {
		return accountName;
	}

	public String getCodeHash() {
		return codeHash;
	}

	public String getWast() {
		return wast;
	}

	public String getWasm() {
		return wasm;
	}

	public String getAbi() {
		return abi;
	}

	public void setAccountName(final String accountName) {
		this.accountName = accountName;
	}

	public void setCodeHash(final String codeHash) {
		this.codeHash = codeHash;
	}

	public void setWast(final String wast) {
		this.wast = wast;
	}

	public void setWasm(final String wasm) {
		this.wasm = wasm;
	}

	public void setAbi(final String abi) {
		this.abi = abi;
	}

	/**
	 * Fields are compared in declaration order, and the first mismatch returns false; for each
	 * field, two nulls count as equal and a null against a non-null does not.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof AccountCode)) {
			return false;
		}
		final AccountCode other = (AccountCode) o;
		// The canEqual check lets a subclass that overrides canEqual refuse equality with a plain
		// AccountCode, so a.equals(b) and b.equals(a) give the same answer.
		if (!other.canEqual(this)) {
			return false;
		}
		final Object this$accountName = getAccountName();
		final Object other$accountName = other.getAccountName();
		if (this$accountName == null ? other$accountName != null : !this$accountName.equals(other$accountName)) {
			return false;
		}
		final Object this$codeHash = getCodeHash();
		final Object other$codeHash = other.getCodeHash();
		if (this$codeHash == null ? other$codeHash != null : !this$codeHash.equals(other$codeHash)) {
			return false;
		}
		final Object this$wast = getWast();
		final Object other$wast = other.getWast();
		if (this$wast == null ? other$wast != null : !this$wast.equals(other$wast)) {
			return false;
		}
		final Object this$wasm = getWasm();
		final Object other$wasm = other.getWasm();
		if (this$wasm == null ? other$wasm != null : !this$wasm.equals(other$wasm)) {
			return false;
		}
		final Object this$abi = getAbi();
		final Object other$abi = other.getAbi();
		if (this$abi == null ? other$abi != null : !this$abi.equals(other$abi)) {
			return false;
		}
		return true;
	}

	protected boolean canEqual(final Object other) {
		return other instanceof AccountCode;
	}

	/**
	 * Each field is folded in as result*59 plus the field's hash, with 43 standing in for null.
	 * With all five fields null, the value goes 102, 6061, 357642, 21100921, 1244954382; with real
	 * strings the int arithmetic wraps on overflow.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $accountName = getAccountName();
		result = result * PRIME + ($accountName == null ? 43 : $accountName.hashCode());
		final Object $codeHash = getCodeHash();
		result = result * PRIME + ($codeHash == null ? 43 : $codeHash.hashCode());
		final Object $wast = getWast();
		result = result * PRIME + ($wast == null ? 43 : $wast.hashCode());
		final Object $wasm = getWasm();
		result = result * PRIME + ($wasm == null ? 43 : $wasm.hashCode());
		final Object $abi = getAbi();
		result = result * PRIME + ($abi == null ? 43 : $abi.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "AccountCode(accountName=" + getAccountName() + ", codeHash=" + getCodeHash() + ", wast=" + getWast() + ", wasm=" + getWasm() + ", abi=" + getAbi() + ")";
	}
}
