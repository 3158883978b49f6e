/*
 * Keeps a cached SectionResp; saving replaces a row with the same key.
 */
package com.telvolix.repo.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telvolix.home.model.SectionResp

@Dao
interface HomeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveSectionResp(resp: SectionResp)

    /**
     * Returns null when the table is empty; with several rows, which one comes back is unspecified
     * since there is no ORDER BY.
     */
    @Query("SELECT * FROM SectionResp LIMIT 1")
    suspend fun getSectionRespFromDb(): SectionResp?

    @Query("DELETE FROM SectionResp")
    suspend fun deleteSectionResp()
}
