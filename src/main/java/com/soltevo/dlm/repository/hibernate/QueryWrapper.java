package com.soltevo.dlm.repository.hibernate;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.query.Query;

/**
 * A query being built: conditions are added with their parameters, and a condition whose value is
 * null is left out, so that null means any.
 */
public class QueryWrapper {

    private final StringBuilder hql;
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
    private String order = "";

    /**
     * @param from the query's from clause, naming its records c
     */
    public QueryWrapper(String from) {
        this.hql = new StringBuilder(from).append(" where 1 = 1");
    }

    /**
     * Adds the condition with the value of its parameter, unless the value is null.
     */
    public QueryWrapper and(String condition, String parameter, Object value) {
        if (value != null) {
            hql.append(" and ").append(condition);
            parameters.put(parameter, value);
        }
        return this;
    }

    public QueryWrapper and(String condition) {
        hql.append(" and ").append(condition);
        return this;
    }

    public QueryWrapper orderBy(String order) {
        this.order = " order by " + order;
        return this;
    }

    public <T> Query<T> createQuery(Session session, Class<T> type) {
        Query<T> query = session.createQuery(hql + order, type);
        parameters.forEach((name, value) -> {
            if (value instanceof Collection) {
                query.setParameterList(name, (Collection<?>) value);
            } else {
                query.setParameter(name, value);
            }
        });
        return query;
    }
}
