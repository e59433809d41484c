package com.wellavel.fixx.model;

import java.io.Serializable;

/**
 * Base class for the model objects. Every subclass must say how it is printed and compared.
 */
public abstract class BaseObject implements Serializable {

    private static final long serialVersionUID = 3256446889040622647L;

    /**
     * Returns a multi-line String with key=value pairs.
     * @return a String representation of this class.
     */
    public abstract String toString();

    /**
     * Compares object equality. When using Hibernate, the primary key should
     * not be a part of this comparison.
     * @param o object to compare to
     * @return true/false based on equality tests
     */
    public abstract boolean equals(Object o);

    /**
     * When you override equals, you should override hashCode. See "Why are
     * equals() and hashCode() importation" for more information:
     * http://www.hibernate.org/109.html
     * @return hashCode
     */
    public abstract int hashCode();
}
