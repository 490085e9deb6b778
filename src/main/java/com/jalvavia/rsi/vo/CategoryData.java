/*
 * Lombok data holder for a category, with response types for a single category or a list, and a
 * request type by id or keyword.
 */
package com.jalvavia.rsi.vo;

import com.jalvavia.rsi.remote.Response;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
public class CategoryData {
    Long categoryId;
    String name;
    String parentName;
    String classification;
    boolean disabled;
    boolean leaf;
    Date createdDate;
    Date updatedDate;

    /**
     * Non-generic subclasses fix Response's type argument.
     */
    public static class CategoryListResponse extends Response<List<CategoryData>> {

    }

    public static class CategoryResponse extends Response<CategoryData> {

    }

    @EqualsAndHashCode
    @Data
    public static class CategoryRequest {
        Long categoryId;
        String keyword;
    }
}
