package com.wellavel.fixx.model.enums;

/**
 * Kinds of object a change-log entry can refer to (ChangeLog.object_type). The entry's
 * object_reference holds the id of that object.
 */
public enum AuditableObject {
	ISSUE
}
