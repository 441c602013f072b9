/*
 * Base for the EOS resolvers: each subclass implements resolveData to turn a contract and protocol
 * into one result type. getRows reads a table through the contract's client and reports an empty
 * table as null. invokeAction builds a contract action, authorizes it for the protocol's account
 * name under the given permission, and calls the contract signed with the protocol's private key.
 * Chain errors (EosException) from both paths are rethrown as EosInnerException, so callers see a
 * single DataQueryException type.
 */
package org.brivobex.data.consumer.contract.eos;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brivobex.data.consumer.DataQueryProtocol;
import org.brivobex.data.consumer.contract.ContractAccountKeyRequiredException;
import org.brivobex.data.consumer.contract.ContractAccountNameRequiredException;
import org.brivobex.eos.domain.table.Row;
import org.brivobex.eos.domain.table.TableRow;
import org.brivobex.eos.domain.transaction.Action;
import org.brivobex.eos.domain.transaction.Authorizer;
import org.brivobex.eos.exception.EosException;
import org.brivobex.eos.rpc.EosClient;
import org.brivobex.utils.StringUtils;

/**
 * EOS数据合约，数据解析器抽象类。
 *
 * @param <R> 解析结果。
 */
abstract class EosContractResolver<R> {

    private static final String transactionAuthPermission = "active";

    // region EosContractResolver's core methods
    abstract R resolveData(EosDataContract dataContract, DataQueryProtocol protocol);

    /**
     * The arguments go into the TableRow in scope, code, table order. Callers in this package
     * often pass the contract ID as both scope and code.
     */
    final List<Row> getRows(String scope, String code, String table, EosClient client) {
        TableRow tableRow = new TableRow(scope, code, table);
        return getRows(tableRow, client);
    }

    /**
     * Returns the rows, or null when there are none. Every caller checks for null rather than for
     * an empty list.
     */
    final List<Row> getRows(TableRow tableRow, EosClient client) {
        try {
            List<Row> rows = client.getTableRow(tableRow).getRows();
            if (! rows.isEmpty()) {
                return rows;
            }
            return null;
        } catch (EosException e) {
            throw new EosInnerException(e);
        }
    }

    final void invokeAction(String actionName, String code, Map<String, Object> argsMap,
                            String permission, EosClient client, DataQueryProtocol protocol) {
        try {
            // The private key is checked before the account name, which authContractAction checks.
            // A protocol lacking both therefore reports the missing key.
            String accountKey = ensureAccountKey(protocol);
            Action action = newContractAction(actionName, code);
            authContractAction(action, permission, protocol);
            // The signing key travels separately from the action; the action itself carries only
            // the account and permission.
            client.invokeContract(action, argsMap, accountKey);
        }  catch (EosException e) {
            throw new EosInnerException(e);
        }
    }

    final String ensureAccountKey(DataQueryProtocol protocol) {
        String accountKey = protocol.getAccountPrivateKey();
        // Blank keys are rejected too. For example, "   " throws
        // ContractAccountKeyRequiredException just as null does.
        if (StringUtils.isNullOrEmpty(accountKey) || StringUtils.isNullOrWhitespace(accountKey)) {
            throw new ContractAccountKeyRequiredException();
        }
        return accountKey;
    }

    private Action newContractAction(String actionName, String code) {
        Action action = new Action();
        action.setAccount(code);
        action.setName(actionName);
        return action;
    }

    /**
     * Sets a single authorizer, so the action is signed on behalf of exactly one account.
     */
    private void authContractAction(Action action, String permission, DataQueryProtocol protocol) {
        String account = ensureAccountName(protocol);
        List<Authorizer> authorizers = new ArrayList<>();
        Authorizer authorizer = new Authorizer();
        authorizer.setActor(account);
        authorizer.setPermission(permission);
        authorizers.add(authorizer);
        action.setAuthorization(authorizers);
    }

    // endregion EosContractResolver's core methods

    // region EosContractResolver's inner type parsing methods

    final String ensureAccountName(DataQueryProtocol protocol) {
        // Same rule as the key: null, empty or whitespace-only names throw
        // ContractAccountNameRequiredException.
        String account = protocol.getAccountName();
        if (StringUtils.isNullOrEmpty(account) || StringUtils.isNullOrWhitespace(account)) {
            throw new ContractAccountNameRequiredException();
        }
        return account;
    }

    // endregion EosContractResolver's inner type parsing methods

}
