MERGE INTO mrp_adjustsuggest (id, adjustcause, adjustdate, releasestatus, adjustsuggest, origindate, materiel,
    "materiel.number", "materiel.name", billno, billtype, "billtype.name", createtime, creator, "creator.name",
    lineno, qty, suggestdate, supplyorg, "supplyorg.name") KEY (id) VALUES
    (101, '需求提前', '2026-12-08 00:00:00', TRUE, '提前', '2026-12-15 00:00:00', 501, 'MAT-001', '齿轮',
     'AS-0001', 7, '调整建议', '2026-12-01 09:30:00', 1001, '张三', 1, 12.500, '2026-12-08 00:00:00', 1, '总部'),
    (102, '需求推迟', '2026-12-20 00:00:00', FALSE, '推迟', '2026-12-10 00:00:00', 502, 'MAT-002', '轴承',
     'AS-0002', 7, '调整建议', '2026-12-02 14:05:00', 1001, '张三', 2, 40, '2026-12-20 00:00:00', 1, '总部'),
    (103, NULL, NULL, FALSE, NULL, NULL, NULL, NULL, NULL,
     'AS-0003', 7, '调整建议', '2026-12-03 08:00:00', NULL, NULL, 3, 5.25, NULL, NULL, NULL);

MERGE INTO mrp_caculate_log (id, number, createorg, creator, plangram, operatmode, calculatestatus, runtype, startdate)
    KEY (id) VALUES
    (1, 'LOG-001', 1, 1001, 100, '全局计划', 'A', 'A', '2026-12-01 02:00:00'),
    (2, 'LOG-002', 1, 1001, 100, '全局计划', 'A', 'A', '2026-12-05 02:00:00'),
    (3, 'LOG-003', 1, 1002, 200, '全局计划', 'A', 'A', '2026-12-03 02:00:00'),
    (4, 'LOG-004', 1, 1002, 200, '全局计划', 'B', 'A', '2026-12-07 02:00:00');
