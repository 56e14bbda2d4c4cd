/*
 * Reads and writes ExpositionItem records in the Novelty table. It also builds an exposition's
 * published list joined with company and exhibitor data. toValues and cursorToItem convert by
 * column name, so cursorToItem works on plain Novelty queries and on the joined query, whose extra
 * columns carry prefixes. The joined read hands company and exhibitor mapping to a CompanyDao and
 * an ExhibitorDao created with the same database and language. The other methods count published
 * rows, collect category ids, fetch by id, insert with replace and clear the table.
 */
package app.db2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;

public class NoveltyDao {
  private SQLiteDatabase db;
  private String language;

  public NoveltyDao(SQLiteDatabase db, String lang) {
    this.db = db;
    this.language = lang;
  }

  /**
   * Unlike the other DAOs here, any non-null id is written, including 0 or a negative value.
   * search_text is written here but cursorToItem does not read it back.
   */
  private ContentValues toValues(ExpositionItem i) {
    ContentValues c = new ContentValues();
    if(i.getId() != null) c.put("_id", i.getId());
    c.put("company_id", i.getCompanyId());
    c.put("exposition_id", i.getExpositionId());
    c.put("category_id", i.getCategoryId());
    c.put("country_id", i.getCountryId());
    c.put("archive_id", i.getArchiveId());
    c.put("firm_name", i.getFirmName());
    c.put("firm_name_en", i.getFirmNameEn());
    c.put("firm_name_lang3", i.getFirmNameLang3());
    c.put("brand_name", i.getBrandName());
    c.put("brand_name_en", i.getBrandNameEn());
    c.put("brand_name_lang3", i.getBrandNameLang3());
    c.put("product_name", i.getProductName());
    c.put("product_name_en", i.getProductNameEn());
    c.put("product_name_lang3", i.getProductNameLang3());
    c.put("description", i.getDescription());
    c.put("description_en", i.getDescriptionEn());
    c.put("description_lang3", i.getDescriptionLang3());
    c.put("image", i.getImage());
    c.put("status", i.getStatus());
    c.put("rating_ru", i.getRatingRu());
    c.put("rating_en", i.getRatingEn());
    c.put("ordering", i.getOrdering());
    c.put("published", i.getPublished());
    c.put("modified", i.getModified());
    c.put("number_stand", i.getNumberStand());
    c.put("number_stand_en", i.getNumberStandEn());
    c.put("number_stand_lang3", i.getNumberStandLang3());
    c.put("search_text", i.getSearchText());
    return c;
  }

  /**
   * Reads only the unprefixed Novelty columns. In the joined query those names stay unique because
   * every company and exhibitor column is aliased with a prefix, so "description" resolves to
   * n.description, not c.description.
   */
  private ExpositionItem cursorToItem(Cursor cursor) {
      int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
      int companyId = cursor.getInt(cursor.getColumnIndexOrThrow("company_id"));
      int j = cursor.getInt(cursor.getColumnIndexOrThrow("exposition_id"));
      int categoryId = cursor.getInt(cursor.getColumnIndexOrThrow("category_id"));
      int countryId = cursor.getInt(cursor.getColumnIndexOrThrow("country_id"));
      int archiveId = cursor.getInt(cursor.getColumnIndexOrThrow("archive_id"));
      String firmName = cursor.getString(cursor.getColumnIndexOrThrow("firm_name"));
      String firmNameEn = cursor.getString(cursor.getColumnIndexOrThrow("firm_name_en"));
      String firmNameLang3 = cursor.getString(cursor.getColumnIndexOrThrow("firm_name_lang3"));
      String brandName = cursor.getString(cursor.getColumnIndexOrThrow("brand_name"));
      String brandNameEn = cursor.getString(cursor.getColumnIndexOrThrow("brand_name_en"));
      String brandNameLang3 = cursor.getString(cursor.getColumnIndexOrThrow("brand_name_lang3"));
      String productName = cursor.getString(cursor.getColumnIndexOrThrow("product_name"));
      String productNameEn = cursor.getString(cursor.getColumnIndexOrThrow("product_name_en"));
      String t10 = cursor.getString(cursor.getColumnIndexOrThrow("product_name_lang3"));
      String i2 = cursor.getString(cursor.getColumnIndexOrThrow("description"));
      String descriptionEn = cursor.getString(cursor.getColumnIndexOrThrow("description_en"));
      String descriptionLang3 = cursor.getString(cursor.getColumnIndexOrThrow("description_lang3"));
      String i5 = cursor.getString(cursor.getColumnIndexOrThrow("image"));
      String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
      int ratingRu = cursor.getInt(cursor.getColumnIndexOrThrow("rating_ru"));
      int ratingEn = cursor.getInt(cursor.getColumnIndexOrThrow("rating_en"));
      int ordering = cursor.getInt(cursor.getColumnIndexOrThrow("ordering"));
      int p2 = cursor.getInt(cursor.getColumnIndexOrThrow("published"));
      String modified = cursor.getString(cursor.getColumnIndexOrThrow("modified"));
      String numberStand = cursor.getString(cursor.getColumnIndexOrThrow("number_stand"));
      String numberStandEn = cursor.getString(cursor.getColumnIndexOrThrow("number_stand_en"));
      String numberStandLang3 = cursor.getString(cursor.getColumnIndexOrThrow("number_stand_lang3"));

      ExpositionItem item = new ExpositionItem(rowId);
      item.setCompanyId(companyId);
      item.setExpositionId(j);
      item.setCategoryId(categoryId);
      item.setCountryId(countryId);
      item.setArchiveId(archiveId);
      item.setFirmName(firmName);
      item.setFirmNameEn(firmNameEn);
      item.setFirmNameLang3(firmNameLang3);
      item.setBrandName(brandName);
      item.setBrandNameEn(brandNameEn);
      item.setBrandNameLang3(brandNameLang3);
      item.setProductName(productName);
      item.setProductNameEn(productNameEn);
      item.setProductNameLang3(t10);
      item.setDescription(i2);
      item.setDescriptionEn(descriptionEn);
      item.setDescriptionLang3(descriptionLang3);
      item.setImage(i5);
      item.setStatus(status);
      item.setRatingRu(ratingRu);
      item.setRatingEn(ratingEn);
      item.setOrdering(ordering);
      item.setPublished(p2);
      item.setModified(modified);
      item.setNumberStand(numberStand);
      item.setNumberStandEn(numberStandEn);
      item.setNumberStandLang3(numberStandLang3);
      return item;
    }

  public int deleteAll() {
    return this.db.delete("Novelty", null, null);
  }

  /**
   * Collects the category id of every novelty in the exposition, and the set drops duplicates.
   * Values are added via getLong, so they are boxed Long, and contains() must be called with a
   * Long, not an Integer.
   */
  public HashSet getCategoryIdsByExposition(long expositionId) {
    HashSet i = new HashSet<>();
    Cursor cursor = this.db.query("Novelty", new String[]{"category_id"}, "exposition_id = ?", new String[]{String.valueOf(expositionId)}, null, null, null);
    if (cursor.moveToFirst()) {
      do {
        i.add(cursor.getLong(cursor.getColumnIndexOrThrow("category_id")));
      } while (cursor.moveToNext());
    }
    cursor.close();
    return i;
  }

  /**
   * Binds "1" as the published value, so only rows whose published flag equals 1 are counted.
   */
  public boolean existsPublished(long expositionId) {
    String q = "select count(*) from Novelty as cnt where exposition_id =? AND published = ?";
    Cursor cursor = this.db.rawQuery(q, new String[]{String.valueOf(expositionId), "1"});
    boolean b = false;

    if (cursor.moveToFirst()) {
      b = cursor.getInt(0) > 0;
    }
    cursor.close();
    return b;
  }

  public long insert(ExpositionItem entity) {
    ContentValues c = toValues(entity);
    return this.db.insertWithOnConflict("Novelty", null, c, 5);
  }

  public ExpositionItem getById(long id) {

    ExpositionItem entity = null;
    // An _id lookup returns at most one row, and entity stays null if no novelty has the id.
    Cursor cursor = this.db.query("Novelty", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, "_id");
    if (cursor.moveToFirst()) {
      entity = cursorToItem(cursor);
    }
    cursor.close();
    return entity;
  }

  // Published novelties joined with their company and exhibitor rows
  public ArrayList getPublishedWithCompany(long expositionId) {
    CompanyDao companyDao = new CompanyDao(db, language);
    ExhibitorDao exhibitorDao = new ExhibitorDao(db, language);

    // The LEFT JOINs keep novelties that have no company or exhibitor row; their prefixed columns
    // then come back NULL. The exhibitor join also matches on exposition, so the same company's
    // exhibitor row from another exposition is not attached. Results are sorted by ordering, then
    // by product name.
    String query =
        "SELECT n.*, " +
        "c._id as company__id, c.name as company_name, c.name_en as company_name_en, c.name_lang3 as company_name_lang3, " +
        "c.short_name as company_short_name, c.short_name_en as company_short_name_en, c.short_name_lang3 as company_short_name_lang3, " +
        "c.description as company_description, c.description_en as company_description_en, c.description_lang3 as company_description_lang3, " +
        "c.short_desc as company_short_desc, c.short_desc_en as company_short_desc_en, c.short_desc_lang3 as company_short_desc_lang3, " +
        "c.image as company_image, c.logo as company_logo, c.website as company_website, c.email as company_email, " +
        "c.contacts as company_contacts, c.country_id as company_country_id, c.contacts_en as company_contacts_en, c.contacts_lang3 as company_contacts_lang3, " +
        "c.integration_key as company_integration_key, c.link_pres as company_link_pres, c.link_video as company_link_video, " +
        "c.is_favorite as company_is_favorite, c.persons_json as company_persons_json, c.phone as company_phone, " +

        "e._id as exhibitor__id, e.company_id as exhibitor_company_id, e.exposition_id as exhibitor_exposition_id, " +
        "e.space_number as exhibitor_space_number, e.scheme_pos as exhibitor_scheme_pos, e.link_company_ids as exhibitor_link_company_ids, " +
        "e.order_level as exhibitor_order_level " +

        "FROM Novelty as n " +
        "LEFT JOIN Companies AS c ON n.company_id = c._id " +
        "LEFT JOIN Exhibitors as e ON c._id = e.company_id AND n.exposition_id = e.exposition_id " +
        "WHERE n.exposition_id = ? " +
        " AND n.published = ? " +
        " ORDER BY n.ordering ASC, n.product_name ASC";

    Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(expositionId), "1"});

    // Loaded once before the loop and then checked against each row's company.
    ArrayList companyIds = companyDao.getCompanyIdsForExpo(expositionId);

    ArrayList items = new ArrayList<>();
    if (cursor.moveToFirst()) {
      do {
        ExpositionItem exp = cursorToItem(cursor);

        // Each row builds its own company and exhibitor objects from the prefixed columns, so a
        // company behind two novelties yields two separate objects.
        EventCard company = companyDao.fromCursorWithPrefix(cursor, "company_");
        exp.setType(company);

        Exhibitor exhibitor = exhibitorDao.fromCursorWithPrefix(cursor, "exhibitor_");
        exp.setGroup(exhibitor);

        // When the company's event id is in the list from getCompanyIdsForExpo, the exposition id
        // is added to that company object's favorite ids.
        if (companyIds.contains(company.getEventId())) {
          company.getFavoriteIds().add(expositionId);
        }
        items.add(exp);

    } while (cursor.moveToNext());
    }
    cursor.close();

    return items;
  }
}
