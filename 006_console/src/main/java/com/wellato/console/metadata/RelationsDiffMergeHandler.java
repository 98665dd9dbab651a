/*
 * Merges a published and a to-be-published relation DTO into a new RelationshipDto. Name and type
 * start from the published one, and the type takes the new spelling only when the two types are
 * equal ignoring case.
 */
package com.wellato.console.metadata;

import com.solvavo.middleware.objservices.metadata.RelationshipDto;

public final class RelationsDiffMergeHandler {
    private RelationsDiffMergeHandler() {
    }

    /**
     * Both arguments must be RelationshipDto instances or the casts throw; the published type must
     * be non-null for the comparison.
     */
    public static <T> RelationshipDto mergeRelations(T publishedMetadata, T toBePublishedMetadata) {
        RelationshipDto publishedRelationshipDto = (RelationshipDto) publishedMetadata;
        RelationshipDto toBePublishedRelationshipDto = (RelationshipDto) toBePublishedMetadata;
        RelationshipDto mergedRelationshipDto = new RelationshipDto("");
        mergedRelationshipDto.setName(publishedRelationshipDto.getName());
        mergedRelationshipDto.setType(publishedRelationshipDto.getType());
        // Example: "oneToMany" against "ONETOMANY" yields "ONETOMANY"; "oneToMany" against
        // "manyToOne" keeps "oneToMany".
        if (mergedRelationshipDto.getType().equalsIgnoreCase(toBePublishedRelationshipDto.getType())) {
            mergedRelationshipDto.setType(toBePublishedRelationshipDto.getType());
        }
        return mergedRelationshipDto;
    }
}
