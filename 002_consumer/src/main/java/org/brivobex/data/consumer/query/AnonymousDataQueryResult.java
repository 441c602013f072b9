/*
 * Holds the outcome of an anonymous query across producers: either the list of producers whose
 * data matched, or an error together with an empty list.
 */
package org.brivobex.data.consumer.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brivobex.data.consumer.DataProducer;
import org.brivobex.data.consumer.DataQueryException;
import org.brivobex.data.consumer.transaction.Transaction;

public class AnonymousDataQueryResult implements DataQueryResult<DataProducer[]> {

    private final DataQueryException error;

    private final Transaction transaction;

    private final List<DataProducer> producers;

    AnonymousDataQueryResult(List<DataProducer> producers, final Transaction transaction) {
        this.transaction = transaction;
        this.error = null;
        this.producers = producers;
    }

    AnonymousDataQueryResult(final DataQueryException error, final Transaction transaction) {
        this.error = error;
        this.transaction = transaction;
        this.producers = new ArrayList<>();
    }

    /**
     * Other exception types are wrapped in a DataQueryException before delegating to the error
     * constructor.
     */
    AnonymousDataQueryResult(final Exception error, final Transaction transaction) {
        this(error instanceof DataQueryException ? (DataQueryException) error : new DataQueryException(error),
                transaction);
    }

    /**
     * Not tied to one producer, so this returns null; callers read the matched producers from
     * getData.
     */
    @Override
    public DataProducer getProducer() {
        return null;
    }

    @Override
    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public DataQueryException getError() {
        return error;
    }

    @Override
    public DataProducer[] getData() {
        // Builds a new array on each call; after the error constructor it is empty.
        return producers.toArray(new DataProducer[0]);
    }

    /**
     * No parameter map is kept here, so this returns null.
     */
    @Override
    public Map<String, Object> getQueryParameters() {
        return null;
    }
}
