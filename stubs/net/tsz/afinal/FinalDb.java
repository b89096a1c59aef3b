// Stand-in for the afinal ORM's FinalDb over android.database.sqlite: one table per entity
// class (its simple name), one column per non-static field; int/long fields are INTEGER, the
// rest TEXT, and an "id" field is the autoincrement key. Values always go in as parameters.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {

	private static final String ID = "id";
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context, String dbName) {
		// afinal itself throws when given a null context; this stub instead falls back to the
		// process' current application.
		if (context == null) {
			// A host that loads a receiver before Application.onCreate (Robolectric does) gives
			// no context yet: take the process' application instead.
			try {
				context = (Context) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	/** Inserts the entity and puts the new row id into its id field. */
	public synchronized void save(Object entity) {
		Class<?> cls = entity.getClass();
		long rowId = db.insertOrThrow(table(cls), null, values(entity));
		try {
			// afinal's save leaves the entity's id field untouched, and only its saveBindId sets
			// it; this stub writes the new row id into an id field on every save.
			for (Field f : fields(cls)) {
				if (f.getName().equals(ID)) {
					if (f.getType() == long.class || f.getType() == Long.class) {
						f.set(entity, rowId);
					} else {
						f.set(entity, (int) rowId);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized <T> List<T> findAll(Class<T> cls) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table(cls), null, null, null, null, null, null);
		try {
			Constructor<T> ctor = cls.getDeclaredConstructor();
			ctor.setAccessible(true);
			List<Field> fields = fields(cls);
			while (cursor.moveToNext()) {
				T item = ctor.newInstance();
				for (Field f : fields) {
					int col = cursor.getColumnIndex(f.getName());
					Class<?> type = f.getType();
					if (col < 0 || (cursor.isNull(col) && type.isPrimitive())) {
						continue;
					}
					if (cursor.isNull(col)) {
						f.set(item, null);
					} else if (type == int.class || type == Integer.class) {
						f.set(item, cursor.getInt(col));
					} else if (type == long.class || type == Long.class) {
						f.set(item, cursor.getLong(col));
					} else if (type == String.class) {
						f.set(item, cursor.getString(col));
					}
				}
				list.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Deletes the rows matching the where clause, which is used as given. */
	public synchronized void deleteByWhere(Class<?> cls, String where) {
		db.delete(table(cls), where, null);
	}

	/** Writes every field of the row whose id is the entity's id. */
	public synchronized void update(Object entity) {
		try {
			Field id = entity.getClass().getDeclaredField(ID);
			id.setAccessible(true);
			db.update(table(entity.getClass()), values(entity), ID + "=?",
					new String[] { String.valueOf(id.get(entity)) });
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The table's name, creating the table on first use. */
	private String table(Class<?> cls) {
		// afinal names a table by the full class name with dots as underscores, but here only the
		// simple name is used, so classes of one simple name in different packages share one
		// table.
		String name = cls.getSimpleName();
		if (!tables.contains(cls)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (");
			String sep = "";
			for (Field f : fields(cls)) {
				sql.append(sep).append('"').append(f.getName()).append('"');
				if (f.getName().equals(ID)) {
					sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					sql.append(isInteger(f.getType()) ? " INTEGER" : " TEXT");
				}
				sep = ", ";
			}
			db.execSQL(sql.append(')').toString());
			tables.add(cls);
		}
		return '"' + name + '"';
	}

	/** All fields but the id, as column values. */
	private static ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				if (f.getName().equals(ID)) {
					continue;
				}
				Object v = f.get(entity);
				if (v == null) {
					cv.putNull(f.getName());
				} else if (isInteger(f.getType())) {
					cv.put(f.getName(), ((Number) v).longValue());
				} else {
					cv.put(f.getName(), String.valueOf(v));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : cls.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static boolean isInteger(Class<?> type) {
		return type == int.class || type == long.class || type == Integer.class
				|| type == Long.class;
	}
}
