package com.wellavel.fixx.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Index;

/**
 * A global issue priority, from the setup data. Issues sort by weight; the seeded priorities run
 * from weight 1 (Blocker, the most urgent) to weight 5 (Trivial, the lowest priority).
 */
@Entity
@Table(name = "priority")
@XStreamAlias("priority")
public class Priority extends BaseObject {

    private static final long serialVersionUID = -1254730458451462893L;

    private Long id;
    @Field(index = Index.TOKENIZED)
    private String name;
    private int weight;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Priorities are equal by id; unsaved priorities are equal only to themselves.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Priority)) {
            return false;
        }
        Priority priority = (Priority) object;
        return getId() != null && getId().equals(priority.getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null) ? getId().hashCode() : 0;
    }

    @Override
    public String toString() {
        return (getName() != null) ? getName() : "null";
    }
}
