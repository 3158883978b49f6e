/*
 * Caches ParentSection rows: saves a list, reads all back, and clears the table.
 */
package com.telvolix.repo.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.telvolix.explore.model.ParentSection

@Dao
interface ExploreDao {
    /**
     * REPLACE deletes any row with a clashing key and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addParentSections(parentSections: List<ParentSection>)

    @Query("SELECT * FROM ParentSection")
    suspend fun getParentSections(): List<ParentSection>

    @Query("DELETE FROM ParentSection")
    suspend fun deleteParentSections()
}
