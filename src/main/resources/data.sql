insert ignore into sys_setting values ('wx_msg_temp_card_undo_url', ''), ('create_ec_doc_status', '0'), ('create_ec_doc_ecid', ''), ('cdn_url', ''), ('open_default_file', '0');
insert ignore into sys_base_setting values (1, 'data/upload', '', '');
insert ignore into sys_msg_setting values (1, 1, null);
insert ignore into sys_base_user values ('1', '系统管理员', null);
