/*
 * Reads and writes sudoku games in the SQLite tables sudoku, campaign and daily through
 * SudokuDatabaseHelper. Read methods build queries with SQLiteQueryBuilder and map each row into a
 * SudokuGame, decoding cell strings with PuzzleCodec, and write methods serialize the cells back.
 * When loading by id or updating, the table is picked from the game mode, and getByIdAndType
 * stores that mode on the game so a later update writes to the same table. queryByFolder and
 * queryCampaignRange return open cursors, which the caller reads with readPuzzle or readCampaign
 * and must close itself; close() releases the helper.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import app.sudoku.gui.CursorQuery;

import game.PuzzleCodec;
import game.SudokuGame;

public class PuzzleDao {

    /** 数据库操作 */
    private SudokuDatabaseHelper db;
    /** 预编译语句 */
    private SQLiteStatement stat;

    public PuzzleDao(Context context) {
        // Creating the helper does not open the database; that happens on the first
        // getReadableDatabase or getWritableDatabase call.
        db = new SudokuDatabaseHelper(context);
    }

    /**
     * @param srcId 起始
     * @param dailyId 结束
     */
    public void copyToDaily(long srcId, long dailyId) {
        // Hands both ids to insertDaily on the helper.
        SQLiteDatabase sdb = db.getReadableDatabase();
        db.insertDaily(sdb, srcId, dailyId);
    }

    /**
     * 关闭
     */
    public void close() {
        // 释放预编译语句
        if (stat != null) stat.close();
        // 关闭数据库
        db.close();
    }

    /**
     * 删除数独
     * @param aid 标识
     */
    public void deleteById(long aid) {
        SQLiteDatabase sdb = db.getReadableDatabase();
        // The delete itself happens in the helper's deleteDaily, which receives the readable
        // handle.
        db.deleteDaily(sdb, aid);
    }

    /**
     * 获取一局数独
     * @param aid 标识
     * @return 一局数独游戏对象
     */
    public SudokuGame getById(long aid) {
        // SINGLE mode reads from the sudoku table.
        return getByIdAndType(aid, SudokuGame.GameMode.SINGLE);
    }

    /**
     * 获取一局数独
     * @param aid 标识
     * @return 一局数独游戏对象
     */
    public SudokuGame getByIdAndType(long aid, SudokuGame.GameMode type) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // CAMPAIGN reads campaign, DAILY reads daily, and every other mode reads sudoku; update()
        // uses the same mapping.
        switch (type) {
            case CAMPAIGN:
                builder.setTables("campaign");
                break;
            case DAILY:
                builder.setTables("daily");
                break;
            default:
                builder.setTables("sudoku");
                break;
        }
        // The id is a long concatenated straight into the clause, so aid 42 gives "_id=42".
        builder.appendWhere(BaseColumns._ID + "=" + aid);
        Cursor cur = null;
        SudokuGame game = null;
        try {
            // A null projection and no extra selection return every column of the row matching the
            // id.
            cur = builder.query(db.getReadableDatabase(), null, null, null, null, null, null);
            // If no row matches, game stays null and null is returned, so callers must check for
            // it.
            if (cur.moveToFirst()) {
                // 解析SQL数据库返回的数据的每一字段
                long id = cur.getLong(cur.getColumnIndex(BaseColumns._ID));
                // One parser serves all three tables, so each of them must have every column read
                // here.
                long catid = cur.getLong(cur.getColumnIndex("folder_id"));
                long created = cur.getLong(cur.getColumnIndex("created"));
                String data = cur.getString(cur.getColumnIndex("data"));
                String datasolved = cur.getString(cur.getColumnIndex("data_solved"));
                long lastplayed = cur.getLong(cur.getColumnIndex("last_played"));
                int state = cur.getInt(cur.getColumnIndex("state"));
                long elapsedtime = cur.getLong(cur.getColumnIndex("time"));
                String note = cur.getString(cur.getColumnIndex("puzzle_note"));
                game = new SudokuGame();
                game.setId(id);
                game.setFolderId(catid);
                game.setCreated(created);
                // Both the solved grid (data_solved) and the current grid (data) are decoded into
                // cell collections.
                game.setSolvedCells(PuzzleCodec.decode(datasolved));
                game.setCells(PuzzleCodec.decode(data));
                game.setLastPlayed(lastplayed);
                game.setState(state);
                game.setTime(elapsedtime);
                game.setNote(note);
                int mistakes = cur.getInt(cur.getColumnIndex("mistakes"));
                int hints = cur.getInt(cur.getColumnIndex("hints"));
                long score = cur.getLong(cur.getColumnIndex("score"));
                int stars = cur.getInt(cur.getColumnIndex("stars"));
                game.setMistakes(mistakes);
                game.setHints(hints);
                game.setScore(score);
                game.setStars(stars);
                // The requested type is stored as the mode, which update() later uses to choose
                // the table.
                switch (type) {
                    case CAMPAIGN:
                        game.setMode(SudokuGame.GameMode.CAMPAIGN);
                        break;
                    case DAILY:
                        game.setMode(SudokuGame.GameMode.DAILY);
                        break;
                    default:
                        game.setMode(SudokuGame.GameMode.SINGLE);
                        break;
                }
            }
        } finally {
            // The finally block closes the cursor even when reading a column throws.
            if (cur != null) {
                cur.close();
            }
        }
        return game;
    }

    /**
     * 读取游戏
     * @param c 光标
     * @return 游戏
     */
    public SudokuGame readPuzzle(Cursor c) {
        // Reads the core columns only: mistakes, hints, score and stars are not read and no mode
        // is set. The cursor must already be on a row.
        long id = c.getLong(c.getColumnIndex(BaseColumns._ID));
        long catid = c.getLong(c.getColumnIndex("folder_id"));
        long created = c.getLong(c.getColumnIndex("created"));
        String data = c.getString(c.getColumnIndex("data"));
        String datasolved = c.getString(c.getColumnIndex("data_solved"));
        long lastplayed = c.getLong(c.getColumnIndex("last_played"));
        int state = c.getInt(c.getColumnIndex("state"));
        long elapsedtime = c.getLong(c.getColumnIndex("time"));
        String note = c.getString(c.getColumnIndex("puzzle_note"));
        SudokuGame puzzle = new SudokuGame();
        puzzle.setId(id);
        puzzle.setFolderId(catid);
        puzzle.setCreated(created);
        puzzle.setSolvedCells(PuzzleCodec.decode(datasolved));
        puzzle.setCells(PuzzleCodec.decode(data));
        puzzle.setLastPlayed(lastplayed);
        puzzle.setState(state);
        puzzle.setTime(elapsedtime);
        puzzle.setNote(note);
        return puzzle;
    }

    /**
     * 读取游戏
     * @param c 光标
     * @return 游戏
     */
    public SudokuGame readCampaign(Cursor c) {
        // Skips data and data_solved, so no cells are decoded, and it fixes the mode to CAMPAIGN.
        long id = c.getLong(c.getColumnIndex(BaseColumns._ID));
        long catid = c.getLong(c.getColumnIndex("folder_id"));
        long created = c.getLong(c.getColumnIndex("created"));
        long lastplayed = c.getLong(c.getColumnIndex("last_played"));
        int state = c.getInt(c.getColumnIndex("state"));
        long elapsedtime = c.getLong(c.getColumnIndex("time"));
        String note = c.getString(c.getColumnIndex("puzzle_note"));
        int mistakes = c.getInt(c.getColumnIndex("mistakes"));
        int hints = c.getInt(c.getColumnIndex("hints"));
        long score = c.getLong(c.getColumnIndex("score"));
        int stars = c.getInt(c.getColumnIndex("stars"));
        SudokuGame campaign = new SudokuGame();
        campaign.setMode(SudokuGame.GameMode.CAMPAIGN);
        campaign.setId(id);
        campaign.setFolderId(catid);
        campaign.setCreated(created);
        campaign.setLastPlayed(lastplayed);
        campaign.setState(state);
        campaign.setTime(elapsedtime);
        campaign.setNote(note);
        campaign.setMistakes(mistakes);
        campaign.setHints(hints);
        campaign.setScore(score);
        campaign.setStars(stars);
        return campaign;
    }

    /**
     * 按文件夹id查询
     * @param catid 文件夹id
     * @param query 过滤查询
     * @return 光标
     */
    public Cursor queryByFolder(long catid, CursorQuery query) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("sudoku");
        // appendWhere concatenates text with no separator, so each extra clause carries its own
        // leading " and ". For example, folder 5 with includeSolved false gives "folder_id=5 and
        // state!=2". State 2 is excluded by includeSolved, 1 by includeNew and 0 by
        // includePlaying.
        builder.appendWhere("folder_id" + "=" + catid);
        if (query != null) {
            if (!query.includeSolved) builder.appendWhere(" and state!=2");
            if (!query.includeNew) builder.appendWhere(" and state!=1");
            if (!query.includePlaying) builder.appendWhere(" and state!=0");
        }
        // Rows come back newest first, and the caller owns the returned cursor.
        return builder.query(db.getReadableDatabase(), null,null,null,null,null, "created DESC");
    }

    /**
     * 查询游戏
     * @param min 起始id
     * @param max 结束id
     * @return 光标
     */
    public Cursor queryCampaignRange(int min, int max) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("campaign");
        // The range includes both ends, so min 1 and max 10 give "_id>=1 and _id<=10", sorted by
        // ascending id.
        builder.appendWhere(BaseColumns._ID + ">=" + min);
        builder.appendWhere(" and " + BaseColumns._ID + "<=" + String.valueOf(max));
        return builder.query(db.getReadableDatabase(), null, null, null, null, null, BaseColumns._ID + " ASC");
    }

    /**
     * 插入数独游戏
     * @param catid 文件夹id
     * @param game 游戏
     * @return 存储id
     */
    public long insert(long catid, SudokuGame game) {
        // This local variable shadows the helper field of the same name.
        SQLiteDatabase db = this.db.getWritableDatabase();
        ContentValues vals = new ContentValues();
        vals.put("data", game.getCells().serialize());
        vals.put("data_solved", game.getSolution().serialize());
        vals.put("created", game.getCreated());
        vals.put("last_played", game.getLastPlayed());
        vals.put("state", game.getState());
        vals.put("time", game.getTime());
        vals.put("puzzle_note", game.getNote());
        vals.put("folder_id", catid);
        // "name" is the null-column hack argument. insert returns -1 on failure, and any id that
        // isn't positive is turned into an SQLException.
        long id = db.insert("sudoku", "name", vals);
        if (id <= 0) throw new SQLException("Failed to insert sudoku.");
        return id;
    }

    /**
     * 更新一局数独
     * @param g 数独游戏
     */
    public void update(SudokuGame g) {
        // Only progress fields are written; data_solved, created and folder_id are left unchanged.
        ContentValues values = new ContentValues();
        SQLiteDatabase sdb = db.getWritableDatabase();

        values.put("data", g.getCells().serialize());
        values.put("last_played", g.getLastPlayed());
        values.put("state", g.getState());
        values.put("time", g.getTime());
        values.put("puzzle_note", g.getNote());
        values.put("mistakes", g.getMistakes());
        values.put("hints", g.getHints());
        values.put("score", g.getScore());
        values.put("stars", g.getStars());
        String TABLE = "sudoku";
        // There is no default branch, so SINGLE and any other mode keep the sudoku table.
        switch (g.getMode()) {
            case CAMPAIGN:
                TABLE = "campaign";
                break;
            case DAILY:
                TABLE = "daily";
                break;
        }
        // The updated-row count is ignored, so an id that matches no row writes nothing and
        // reports no error.
        sdb.update(TABLE, values, BaseColumns._ID + "=" + g.getId(), null);
    }
}
