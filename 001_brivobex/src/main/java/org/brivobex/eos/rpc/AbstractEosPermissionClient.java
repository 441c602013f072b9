/*
 * Builds, and optionally signs and pushes, an EOSIO updateauth action that changes one named
 * permission of an account. updateAuth(account, permission, auth) checks its inputs and reads the
 * account's current required auth for that permission. It then hands the resulting auth to
 * invokeContract to get an unsigned transaction. The four-argument overload signs that transaction
 * locally and pushes it.
 */
package org.brivobex.eos.rpc;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.brivobex.eos.constant.AccountPermission;
import org.brivobex.eos.constant.ActionType;
import org.brivobex.eos.constant.SystemAccount;
import org.brivobex.eos.domain.account.Account;
import org.brivobex.eos.domain.account.Permission;
import org.brivobex.eos.domain.account.RequiredAuth;
import org.brivobex.eos.domain.transaction.Action;
import org.brivobex.eos.domain.transaction.Authorizer;
import org.brivobex.eos.domain.transaction.SignedTransaction;
import org.brivobex.eos.domain.transaction.TransactionResult;
import org.brivobex.eos.domain.transaction.UnSignTransaction;
import org.brivobex.eos.rpc.api.EosApi;

public abstract class AbstractEosPermissionClient extends AbstractEosContractClient {

    public AbstractEosPermissionClient(EosApi eosApi) {
        super(eosApi);
    }

    @Override
    public TransactionResult updateAuth(String account, String permission, RequiredAuth auth, String privateKey) {
        UnSignTransaction unSignTransaction = updateAuth(account, permission, auth);
        SignedTransaction signedTransaction = signTransactionLocally(unSignTransaction, privateKey);
        return pushTransaction(signedTransaction.toUnpushedTransaction());
    }

    @Override
    public UnSignTransaction updateAuth(String account, String permission, RequiredAuth auth) {
        // Only names that AccountPermission recognises pass. An unknown name gives null, and the
        // check below throws NullPointerException with "permission is illegal" before any chain
        // call is made.
        AccountPermission accountPermission = AccountPermission.getPermissionByValue(permission);
        Preconditions.checkNotNull(accountPermission, "permission is illegal");
        Preconditions.checkArgument(StringUtils.isNotBlank(account));
        Preconditions.checkNotNull(auth);
        Action action = new Action();
        action.setAccount(SystemAccount.EOSIO.getAccount());
        action.setName(ActionType.UPDATE_AUTH.getValue());
        // The action is authorised by the same permission it changes; for example, updating
        // "active" signs as account@active.
        action.setAuthorization(Arrays.asList(new Authorizer(account, accountPermission.getValue())));
        Map<String, Object> paramMap = new HashMap<>(8);
        paramMap.put("account", account);
        paramMap.put("permission", permission);
        // Owner gets an empty parent, and every other permission is placed directly under owner.
        if (accountPermission == AccountPermission.OWNER) {
            paramMap.put("parent", "");
        } else {
            paramMap.put("parent", AccountPermission.OWNER.getValue());
        }
        // This fetches the account through getAccount, so building the unsigned transaction
        // already makes one chain query.
        RequiredAuth originAuth = getOriginPermission(account, accountPermission);
        // The auth sent is whatever addAuth returns for the caller's auth and the current one.
        // originAuth is null when the account has no permission of that name.
        paramMap.put("auth", auth.addAuth(originAuth));
        return invokeContract(action, paramMap);
    }

    private RequiredAuth getOriginPermission(String accountName, AccountPermission accountPermission) {
        Account account = getAccount(accountName);
        List<Permission> permissionList = account.getPermissions();

        for (Permission permission : permissionList) {
            if (permission.getPermName().equals(accountPermission.getValue())) {
                return permission.getRequiredAuths();
            }
        }

        return null;
    }

}
