/*
 * Runs SQL against the shared DbHelper.db connection and maps query results onto plain objects,
 * logging failures and returning null, an empty list or 0 instead of throwing. execQuery is the
 * read path that findAll, findFirst and queryIntValue build on, and each of them closes the cursor
 * it gets. Row mapping fills each public field of the target class from the column with the same
 * name. Values inlined into SQL text are meant to pass through replaceSingleQuote first, and limit
 * appends paging to a query.
 */
package com.belraria.videodownloader.viewmodel;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.belraria.videodownloader.utils.DbHelper;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseDbViewModel
{
	public static final String TAG = "BaseDbViewModel";

	/**
	 * Rows per page used by limit.
	 */
	public static final int PAGE_SIZE = 50;

	public BaseDbViewModel()
	{

	}

	public static List<?> getList(Class<?> clazz, String where, boolean isAll)
	{
		return DbHelper.getList(clazz, where, isAll);
	}
	
	/**
	 * Any failure is logged with the SQL and dropped, so the caller cannot tell whether the
	 * statement ran.
	 */
	public void execNonQuery(String sql)
	{
		try {
			DbHelper.db.execNonQuery(sql);
		} catch (Exception e) {
			Log.e(TAG, "执行SQL出错:" + sql);
			e.printStackTrace();
		}
	}

	/**
	 * 执行非新增/修改/删除的查询语句
	 */
	public Cursor execQuery(String sql)
	{
		// Returns null on failure; the caller owns closing the returned cursor.
		try {
			return DbHelper.db.execQuery(sql);
		} catch (Exception e) {
			Log.e(TAG, "执行SQL出错:" + sql);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 执行查询表的所有数据，满足sql语法，返回满足条件的列表
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T> ArrayList<T> findAll(String sql, Class type)
	{
		// Each row becomes a new instance built with the no-arg constructor of type; a public
		// field whose name matches no column keeps its default. If anything in a row throws, that
		// row is skipped, so a class that cannot be instantiated gives an empty list.
		ArrayList<T> items = new ArrayList<T>();
		Cursor cursor = execQuery(sql);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				Object item = null;
				try
				{
					item = type.newInstance();
					// getFields returns public fields only, inherited ones included.
					Field[] fields = type.getFields();
					int columnType = 0;
					int index = 0;
					for (Field field : fields)
					{
						Object value = null;
						index = cursor.getColumnIndex(field.getName());
						if (index == -1)
						{
							continue;
						}
						// Integer columns go through getLong for long fields and getInt for the
						// others, and float columns through getFloat.
						// Blobs and SQL NULL give null, which cannot be set on a primitive field;
						// that failure is only logged and the field keeps its default.
						columnType = cursor.getType(index);
						if (columnType == Cursor.FIELD_TYPE_INTEGER)
						{
							value = field.getType() == long.class ? (Object) cursor.getLong(index) : (Object) cursor.getInt(index);
						}
						else if (columnType == Cursor.FIELD_TYPE_FLOAT)
						{
							value = cursor.getFloat(index);
						}
						else if (columnType == Cursor.FIELD_TYPE_BLOB)
						{
							value = null;
						}
						else if (columnType == Cursor.FIELD_TYPE_STRING)
						{
							value = cursor.getString(index);
						}
						try
						{
							field.set(item, value);
						}
						catch (Exception e)
						{
							Log.i("Error", field.getName() + "value:" + value);
							e.printStackTrace();
						}
					}
					items.add((T) item);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
				}
			}
			cursor.close();
		}
		return items;
	}

	/**
	 * 查询第一条数据
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T> T findFirst(String sql, Class type)
	{
		// Maps rows the same way as findAll, but returns the first row that maps without throwing,
		// closing the cursor first. Returns null when the query fails or yields no usable row.
		Cursor cursor = execQuery(sql);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				Object item = null;
				try
				{
					item = type.newInstance();
					Field[] fields = type.getFields();
					int columnType = 0;
					int index = 0;
					for (Field field : fields)
					{
						Object value = null;
						index = cursor.getColumnIndex(field.getName());
						if (index == -1)
						{
							continue;
						}
						columnType = cursor.getType(index);
						if (columnType == Cursor.FIELD_TYPE_INTEGER)
						{
							value = field.getType() == long.class ? (Object) cursor.getLong(index) : (Object) cursor.getInt(index);
						}
						else if (columnType == Cursor.FIELD_TYPE_FLOAT)
						{
							value = cursor.getFloat(index);
						}
						else if (columnType == Cursor.FIELD_TYPE_BLOB)
						{
							value = null;
						}
						else if (columnType == Cursor.FIELD_TYPE_STRING)
						{
							value = cursor.getString(index);
						}
						try
						{
							field.set(item, value);
						}
						catch (Exception e)
						{
							Log.i("Error", field.getName() + "value:" + value);
							e.printStackTrace();
						}
					}
					cursor.close();
					return (T) item;
				}
				catch (Exception e)
				{
					e.printStackTrace();

				}
			}
			cursor.close();
		}
		return null;
	}

	public String limit(int page)
	{
		// page is 1-based: page 1 gives offset 0, and page 3 gives " limit 50 offset 100 ".
		return String.format(" limit %d offset %d ", PAGE_SIZE, (page - 1) * PAGE_SIZE);
	}
	
	public int queryIntValue(String sql)
	{
		// Reads column 0 of the first row only; returns 0 when the query fails or has no rows.
		Cursor cursor = execQuery(sql);
		int value = 0;
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				value = cursor.getInt(0);
				break;
			}
			cursor.close();
		}
		return value;
	}

	public String replaceSingleQuote(String value)
	{
		// Doubles single quotes for use inside a '...' SQL literal, so it's becomes it''s.
		if (TextUtils.isEmpty(value))
			return "";
		return value.replace("'", "''");
	}

	public void saveOrUpdate(Object item)
	{
		try
		{
			DbHelper.db.saveOrUpdate(item);
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only DbException is caught here, while the one-argument overload catches every Exception;
	 * null args runs the SQL unbound.
	 */
	public void execNonQuery(String sql, Object[] args)
	{
		try
		{
			if (args != null)
			{
				SqlInfo sqlInfo = new SqlInfo(sql);
				// Every arg is passed by toString(), and a null element binds SQL NULL.
				for (int i = 0; i < args.length; i++)
				{
					sqlInfo.addBindArg(new KeyValue(String.valueOf(args[i]),
								args[i] == null ? null : args[i].toString()));
				}
				DbHelper.db.execNonQuery(sqlInfo);
			}
			else
			{
				DbHelper.db.execNonQuery(sql);
			}
		}
		catch (DbException e)
		{
			e.printStackTrace();
		}
	}
}
