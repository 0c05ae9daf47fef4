package app.events;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The events database: a file of the given name, capped at maxSize bytes. Its tables are made by
 * the store that uses it.
 */
public final class Store extends SQLiteOpenHelper {
  private final long maxSize;

  public Store(Context context, String name, int maxSize) {
    super(context, name, null, 1);
    this.maxSize = maxSize;
  }

  @Override
  public void onConfigure(SQLiteDatabase db) {
    db.setMaximumSize(maxSize);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
